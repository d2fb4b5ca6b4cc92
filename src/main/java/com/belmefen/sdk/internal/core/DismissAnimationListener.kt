package com.belmefen.sdk.internal.core

import android.view.animation.Animation

internal class DismissAnimationListener(private val host: InAppMessageView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        // Posted so removal runs after the animation callback returns.
        host.getHandler().post { removeHostView(host) }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    companion object {
        fun removeHostView(host: InAppMessageView) {
            // Skipped when the container is no longer attached to a window.
            if (host.getContainer().windowToken != null) {
                host.getWindowManager().removeView(host.getContainer())
            }
        }
    }
}
