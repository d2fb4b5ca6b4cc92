/*
 * Turns a horizontal drag on one view into a swipe-to-dismiss gesture. ACTION_DOWN records where
 * the touch started and opens a VelocityTracker. ACTION_MOVE declares a swipe once the drag passes
 * the touch slop and is mostly horizontal, then slides and fades the view. ACTION_UP either
 * animates the view off to one side with DismissListener attached or springs it back;
 * ACTION_CANCEL always springs it back, and both reset the shared gesture state. A null tracker
 * means no gesture is in progress, so MOVE, UP and CANCEL ignore events that arrive before a DOWN;
 * collapseView separately shrinks the view's height with CollapseListener attached.
 */
package com.belmefen.sdk.internal.swipe

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.belmefen.sdk.internal.core.OverlayHider
import kotlin.math.abs

internal class SwipeDismissTouchListener(internal val view: View, internal val overlayHider: OverlayHider) : View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    private val animationDuration: Long

    private var viewWidth = 1 // 1 and not 0 to prevent dividing by zero
    private var downX = 0f
    private var downY = 0f
    /**
     * Becomes true on the first MOVE that meets the swipe threshold and stays true until UP or
     * CANCEL resets it.
     */
    private var swiping = false
    /**
     * Signed slop subtracted from the translation, so the view does not jump by touchSlop when the
     * swipe begins.
     */
    private var swipingSlop = 0
    private var velocityTracker: VelocityTracker? = null
    /**
     * Last horizontal drag distance; it is applied to every incoming event's location and reset to
     * 0 when a gesture ends.
     */
    private var dragOffset = 0f

    init {
        val vc = ViewConfiguration.get(view.context)
        touchSlop = vc.scaledTouchSlop
        // A fling has to be 16 times the system minimum velocity before it can dismiss the view.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        animationDuration = view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    fun collapseView() {
        val lp = view.layoutParams
        val originalHeight = view.height

        // Animates the height from its current value down to 1, not 0; each frame writes the new
        // height back through setAnimatedHeight.
        val animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration)

        animator.addListener(CollapseListener(this, lp, originalHeight))

        animator.addUpdateListener { animation -> setAnimatedHeight(lp, animation) }
        animator.start()
    }

    private fun setAnimatedHeight(
        lp: ViewGroup.LayoutParams,
        animation: ValueAnimator,
    ) {
        lp.height = animation.animatedValue as Int
        // Reassigning layoutParams, rather than only mutating lp, is what makes the view lay
        // itself out again at the new height.
        view.layoutParams = lp
    }

    override fun onTouch(
        view: View,
        motionEvent: MotionEvent,
    ): Boolean {
        motionEvent.offsetLocation(dragOffset, 0f)

        // The width is read lazily because the view may not have been measured at construction; a
        // value under 2 means no usable width has been seen yet.
        if (viewWidth < 2) {
            viewWidth = this.view.width
        }

        return when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Remember where the motion event started
                downX = motionEvent.rawX
                downY = motionEvent.rawY

                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(motionEvent)
                // Returning false lets the view's own onTouchEvent still handle the down, so
                // normal press and click handling stays possible.
                false
            }

            MotionEvent.ACTION_CANCEL -> {
                if (velocityTracker == null) {
                    return false
                }

                this.view.animate()
                    .translationX(0f)
                    .alpha(1f)
                    .setDuration(animationDuration)
                    .setListener(null)

                velocityTracker!!.recycle()
                velocityTracker = null
                dragOffset = 0f
                downX = 0f
                downY = 0f
                swiping = false

                false
            }

            MotionEvent.ACTION_UP -> {
                if (velocityTracker == null) {
                    return false
                }

                val deltaX = motionEvent.rawX - downX
                velocityTracker!!.addMovement(motionEvent)
                velocityTracker!!.computeCurrentVelocity(1000)

                val velocityX = velocityTracker!!.xVelocity
                val absVelocityX = abs(velocityX)
                val absVelocityY = abs(velocityTracker!!.yVelocity)

                var dismiss = false
                var dismissToRight = false
                // For example, with viewWidth 400 and deltaX -250, |−250| > 200 and a swipe is
                // active, so the view is dismissed to the left. Shorter drags can still dismiss
                // through the fling branch, but only when the fling is faster horizontally than
                // vertically and points the same way as the drag.
                if (abs(deltaX) > viewWidth / 2.0 && swiping) {
                    dismiss = true
                    dismissToRight = deltaX > 0
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0)
                    dismissToRight = velocityTracker!!.xVelocity > 0
                }

                var result = false
                if (dismiss) {
                    // dismiss
                    this.view.animate()
                        .translationX(if (dismissToRight) viewWidth.toFloat() else -viewWidth.toFloat())
                        .alpha(0f)
                        .setDuration(animationDuration)
                        .setListener(DismissListener(this))

                    // Consuming the UP stops the view from treating the end of a swipe as a click.
                    result = true
                } else if (swiping) {
                    // cancel
                    this.view.animate()
                        .translationX(0f)
                        .alpha(1f)
                        .setDuration(animationDuration)
                        .setListener(null)

                    result = true
                }
                velocityTracker!!.recycle()
                velocityTracker = null
                dragOffset = 0f
                downX = 0f
                downY = 0f
                swiping = false

                result
            }

            MotionEvent.ACTION_MOVE -> {
                if (velocityTracker == null) {
                    return false
                }

                velocityTracker!!.addMovement(motionEvent)
                val deltaX = motionEvent.rawX - downX
                val deltaY = motionEvent.rawY - downY
                // The drag must pass the slop and be at least twice as wide as it is tall. With
                // touchSlop 16, deltaX 30 and deltaY 10 start a swipe; deltaX 30 and deltaY 20 do
                // not.
                if (abs(deltaX) > touchSlop && abs(deltaY) < abs(deltaX) / 2) {
                    swiping = true
                    swipingSlop = if (deltaX > 0) touchSlop else -touchSlop
                    // Stops a scrolling parent from stealing the rest of this gesture.
                    this.view.parent.requestDisallowInterceptTouchEvent(true)

                    // A copy of the event, relabelled as a cancel with the same pointer index, is
                    // sent to the view itself, so it drops the press it began tracking on DOWN.
                    val cancelEvent = MotionEvent.obtain(motionEvent)
                    cancelEvent.action =
                        MotionEvent.ACTION_CANCEL or (
                            motionEvent.actionIndex
                                shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
                        )
                    this.view.onTouchEvent(cancelEvent)
                    cancelEvent.recycle()
                }

                var result = false
                if (swiping) {
                    dragOffset = deltaX
                    this.view.translationX = deltaX - swipingSlop
                    // The view fades twice as fast as it moves: with viewWidth 400, deltaX 100
                    // gives alpha 0.5, and from 200 onward alpha is clamped to 0.
                    this.view.alpha = (1 - 2 * abs(deltaX) / viewWidth).coerceAtMost(1f).coerceAtLeast(0f)
                    result = true
                }
                result
            }

            else -> {
                false
            }
        }
    }
}
