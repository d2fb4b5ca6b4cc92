package com.belmefen.sdk.enums

import com.belmefen.sdk.internal.event.EventCode

/**
 * Where a message was seen; code is the session event logged for the impression.
 */
enum class ImpressionType(val code: EventCode) {
    IMPRESSION_TYPE_IN_APP_VIEW(EventCode.MESSAGE_IN_APP_NOTIFICATION_VIEW),
    IMPRESSION_TYPE_STREAM_VIEW(EventCode.MESSAGE_STREAM_VIEW),
    IMPRESSION_TYPE_DETAIL_VIEW(EventCode.MESSAGE_DETAIL_VIEW),
}
