package com.belmefen.sdk.internal.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the package-scoped NOTIFICATION_TAPPED and NOTIFICATION_ACTION_TAPPED broadcasts that
 * NotificationIntentFactory sends before Android 12 and for targets that are not activities, and
 * passes them to the SDK's handler, as NotificationActivity does for activity targets.
 */
internal class NotificationTapReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SdkManager.getInstance().tapHandler?.handleIntent(intent)
    }
}
