package com.belmefen.sdk.enums

/**
 * Whether a notification action opens the app (foreground) or runs without it (background).
 */
enum class NotificationActionState {
    ACTION_STATE_FOREGROUND,
    ACTION_STATE_BACKGROUND,
}
