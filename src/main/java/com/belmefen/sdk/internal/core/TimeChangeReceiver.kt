package com.belmefen.sdk.internal.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class TimeChangeReceiver(
    private val manager: InAppMessageView
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (!manager.isShowing) return

        // Clearing pending message 2 before sending it again keeps at most one queued, however
        // many time broadcasts arrive.
        manager.handler.removeMessages(2)
        manager.handler.sendEmptyMessage(2)
    }
}
