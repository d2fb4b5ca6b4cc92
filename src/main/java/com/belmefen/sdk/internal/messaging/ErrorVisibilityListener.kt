package com.belmefen.sdk.internal.messaging

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.belmefen.sdk.MessageActivity

internal class ErrorVisibilityListener(
    private val activity: MessageActivity,
    private val visible: Boolean,
) : AnimatorListenerAdapter() {

    // Shows or hides the error layout once the animation ends.
    override fun onAnimationEnd(animation: Animator) {
        activity.errorLayout.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
