package com.belmefen.sdk.internal.swipe

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Once the view has slid out and faded, collapses its height.
 */
internal class DismissListener(private val owner: SwipeDismissTouchListener) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.collapseView()
    }
}
