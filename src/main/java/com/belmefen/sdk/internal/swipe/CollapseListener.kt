package com.belmefen.sdk.internal.swipe

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewGroup

/**
 * Once the height has collapsed, hides the overlay, then restores the view's alpha, offset and
 * height so it can be shown again.
 */
internal class CollapseListener(
    private val owner: SwipeDismissTouchListener,
    private val lp: ViewGroup.LayoutParams,
    private val originalHeight: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        owner.overlayHider.hideView()
        owner.view.alpha = 1f
        owner.view.translationX = 0f
        lp.height = originalHeight
        owner.view.layoutParams = lp
    }
}
