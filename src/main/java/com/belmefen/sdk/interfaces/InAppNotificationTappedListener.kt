package com.belmefen.sdk.interfaces

import android.content.Context
import com.belmefen.sdk.model.Message

/**
 * Called when an in-app notification is tapped; when set, it replaces the default navigation.
 */
interface InAppNotificationTappedListener {
    fun inAppNotificationTapped(context: Context, message: Message)
}
