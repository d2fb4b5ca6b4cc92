package com.belmefen.sdk.internal.core

import java.util.Date

object DateFormatter {

    /**
     * Delegates to the shared formatter held in DateFormats.dateFormat.
     */
    fun formatDate(date: Date): String {
        return DateFormats.dateFormat.format(date)
    }
}
