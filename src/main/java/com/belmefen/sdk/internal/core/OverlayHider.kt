package com.belmefen.sdk.internal.core

import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Hides an in-app message view and removes it from the window.
 */
internal class OverlayHider(private val host: InAppMessageView) {

    /**
     * Immediately hides the overlay view and schedules cleanup.
     */
    fun hideView() {
        // Hide immediately and schedule removal
        host.setShowing(false)
        host.container.visibility = View.GONE

        // Post the removal on the main looper
        Handler(Looper.getMainLooper()).post {
            // Runs on a later main-loop pass after the GONE change, even when called on the main
            // thread.
            removeHostView(host)
        }
    }

    companion object {
        /**
         * Safely removes the overlay container from the window manager.
         * @param host The overlay view to remove
         */
        fun removeHostView(host: InAppMessageView) {
            // Skipped when the container is not attached to a window.
            if (host.container.windowToken != null) {
                host.windowManager.removeView(host.container)
            }
        }
    }
}
