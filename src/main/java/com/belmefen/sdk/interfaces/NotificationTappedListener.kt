package com.belmefen.sdk.interfaces

import android.content.Context
import android.os.Bundle

/**
 * Called when the body of a notification is tapped.
 */
interface NotificationTappedListener {
    fun onNotificationTapped(context: Context, bundle: Bundle)
}
