package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.RegistrationEvent
import java.text.SimpleDateFormat

/**
 * The one formatter that writes and parses the API's dates ("yyyy-MM-dd'T'HH:mm:ssZ", UTC).
 */
object DateFormats {
    @JvmField
    val dateFormat: SimpleDateFormat = RegistrationEvent.dateFormat
}
