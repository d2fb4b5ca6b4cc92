package com.belmefen.sdk.internal.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ConfigurationChangeReceiver(
    private val view: InAppMessageView
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!view.isShowing) return

        // Clearing pending message 2 before sending it again keeps at most one queued, however
        // many configuration broadcasts arrive.
        view.handler.removeMessages(2)
        view.handler.sendEmptyMessage(2)
    }
}
