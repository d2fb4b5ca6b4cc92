/*
 * Removes an in-app message view's container from the window manager once its dismiss animation
 * ends, posting the removal to the view's handler and skipping it when the container has no window
 * token.
 */
package com.belmefen.sdk.internal.core

import android.view.animation.Animation

internal class DismissAnimationListener(private val host: InAppMessageView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        host.handler.post { removeHostView(host) }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    companion object {
        fun removeHostView(host: InAppMessageView) {
            if (host.container.windowToken != null) {
                host.windowManager.removeView(host.container)
            }
        }
    }
}
