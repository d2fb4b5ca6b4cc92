package com.belmefen.sdk.model

import com.belmefen.sdk.enums.NotificationActionState

/**
 * A tapped notification action: the button title, the category it belongs to and whether it
 * brings the app to the foreground.
 */
data class ActionTapped(
    val title: String,
    val category: String,
    val actionState: NotificationActionState,
)
