package com.belmefen.sdk.internal.core

import java.util.Date

object DateFormatter {

    /**
     * Delegates to the shared formatter held in DateFormats.format.
     */
    fun formatDate(date: Date): String {
        return DateFormats.format.format(date)
    }
}
