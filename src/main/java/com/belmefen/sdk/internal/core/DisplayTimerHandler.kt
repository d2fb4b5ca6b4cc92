/*
 * Runs an in-app message's timing on the main looper: 2 restarts the dismiss countdown and
 * repositions, 3 hides, and 4 shows once the anchor is attached.
 */
package com.belmefen.sdk.internal.core

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

internal class DisplayTimerHandler(host: InAppMessageView) : Handler(Looper.getMainLooper()) {
    /**
     * Held weakly, so after the view is collected, messages are ignored.
     */
    private val hostRef = WeakReference(host)

    override fun handleMessage(msg: Message) {
        val parent = hostRef.get() ?: return
        when (msg.what) {
            2 -> {
                val displayDuration = parent.displayDuration
                if (parent.autoDismiss) {
                    // Dropping a pending 3 restarts the countdown: with duration 5000, hiding
                    // comes 5000 ms after the latest 2.
                    parent.handler.removeMessages(3)
                    parent.handler.sendEmptyMessageDelayed(3, displayDuration.toLong())
                }
                parent.updatePosition()
            }
            3 -> parent.setShowing(false)
            4 -> {
                if (parent.anchorView.windowToken != null) {
                    parent.setShowing(true)
                }
            }
        }
    }
}
