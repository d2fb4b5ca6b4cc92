package com.belmefen.sdk.interfaces

import android.content.Context
import android.os.Bundle

/**
 * Called for every notification the SDK receives, before it is shown.
 */
interface NotificationReceivedListener {
    fun onNotificationReceived(context: Context, bundle: Bundle)
}
