/*
 * Names the four outcomes a notification permission request can report.
 */
package com.belmefen.sdk.enums

/**
 * Outcome of Marigold.requestNotificationPermission.
 */
enum class NotificationPermissionRequestResult {
    PERMISSION_ALREADY_GRANTED,
    PERMISSION_RATIONALE_REQUIRED,
    PERMISSION_REQUESTED,
    PERMISSION_NOT_REQUIRED,
}
