package com.belmefen.sdk.internal.event

/**
 * Kind of a stored session event. The database keeps the constant's name, while value is the code
 * sent to the server.
 */
enum class EventCode(val value: Int) {
    APP_OPEN(1),
    SESSION_END(2),
    MESSAGE_STREAM_VIEW(3),
    MESSAGE_DETAIL_VIEW(4),
    MESSAGE_IN_APP_NOTIFICATION_VIEW(5),
    MESSAGE_IN_APP_TAP(6);

    companion object {
        val all: List<EventCode> = entries
    }
}
