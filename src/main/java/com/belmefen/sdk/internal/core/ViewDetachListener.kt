/*
 * When the in-app view is detached, removes its container from the window manager at once, but
 * only while the container still has a window token.
 */
package com.belmefen.sdk.internal.core

import android.view.View

internal class ViewDetachListener(private val host: InAppMessageView) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        if (host.container.windowToken != null) {
            host.windowManager.removeViewImmediate(host.container)
        }
    }
}
