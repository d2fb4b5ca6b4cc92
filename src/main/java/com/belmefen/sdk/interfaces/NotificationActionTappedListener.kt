package com.belmefen.sdk.interfaces

import android.content.Context
import android.os.Bundle
import com.belmefen.sdk.enums.NotificationActionState

/**
 * Called when an action button of a notification is tapped.
 */
interface NotificationActionTappedListener {
    fun onNotificationActionTapped(
        context: Context,
        bundle: Bundle,
        actionTitle: String,
        actionCategory: String,
        actionState: NotificationActionState,
    )
}
