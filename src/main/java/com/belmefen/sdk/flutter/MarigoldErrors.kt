/*
 * Holds the error code strings that the channel handlers pass as the code argument of
 * result.error, one per feature area, so a Dart caller can tell which kind of call failed.
 */
package com.belmefen.sdk.flutter

class MarigoldErrors {
    companion object {
        const val ERROR_CODE_USER = "marigold.user"
        const val ERROR_CODE_KEY = "marigold.key"
        const val ERROR_CODE_ATTRIBUTES = "marigold.attributes"
        const val ERROR_CODE_EVENTS = "marigold.events"
        const val ERROR_CODE_PURCHASES = "marigold.purchases"
        const val ERROR_CODE_TRACKING = "marigold.tracking"
        const val ERROR_CODE_DEVICE = "marigold.device"
        const val ERROR_CODE_VARS = "marigold.vars"
        const val ERROR_CODE_MESSAGES = "marigold.messages"
        const val ERROR_CODE_IN_APP_NOTIFICATIONS = "marigold.inappnotifications"
        const val ERROR_CODE_LOCATION = "marigold.location"
    }
}
