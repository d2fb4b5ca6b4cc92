/*
 * Shows a message panel as its own application-panel window over the anchor view's window, as wide
 * as the anchor and placed below the status bar. show() retries every 100 ms until the anchor has
 * a window token. Then setShowing(true) either starts an image load and returns, or adds the
 * inflated container, fills in the title, body, button and rounded thumbnail, and posts a
 * slide-in. The auto-dismiss message, the configuration receiver, the detach listener and the
 * queued slide-in all follow the showing state, and setShowing(false) removes them again.
 */
package com.belmefen.sdk.internal.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import com.belmefen.sdk.R
import com.belmefen.sdk.internal.swipe.SwipeDismissTouchListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class InAppMessageView(config: InAppMessageConfig) {
    companion object {
        const val MODE_NONE = 0
    }

    /**
     * Carries the delayed messages that setShowing queues: what=3 after displayDuration when
     * autoDismiss is set, and what=4 while the anchor has no token. It also carries the 100 ms
     * show retries and the slide-in runnable.
     */
    val handler: DisplayTimerHandler = DisplayTimerHandler(this)
    val context: Context
    val anchorView: View = config.anchorView
    val title: String? = config.title
    val body: String? = config.body
    var thumbnail: Bitmap? = null
    val imageUrl: String? = config.imageUrl
    val buttonClickListener: View.OnClickListener? = config.buttonClickListener
    val presentationListener: PresentationListener? = config.presentationListener
    /**
     * Used as a delay in milliseconds for the what=3 message.
     */
    val displayDuration: Int = config.displayDuration
    val autoDismiss: Boolean = config.autoDismiss
    val screenLocation = IntArray(2)
    /**
     * Filled by updatePosition; index 0 becomes the panel's x and index 1 its base y.
     */
    val windowLocation = IntArray(2)
    val windowManager: WindowManager
    val containerLayoutParams: WindowManager.LayoutParams
    val container: FrameLayout
    /**
     * Without the renamed setter, the property setter and the setShowing(Boolean) function would
     * have the same JVM signature.
     */
    @set:JvmName("setShowingFlag")
    var isShowing = false
    val configChangeFilter: IntentFilter = IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
    val configChangeReceiver: BroadcastReceiver = ConfigurationChangeReceiver(this)
    /**
     * Keeps register and unregister paired, since unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    var isReceiverRegistered = false
    val placeholderBitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
    /**
     * Posted only after the panel is added and removed on hide, so repositioning never runs for a
     * hidden panel.
     */
    val updateLayoutRunnable = Runnable { slideInContent(this) }
    var imageLoadJob: Job? = null
    val detachListener = ViewDetachListener(this)

    init {
        // The panel's views and window manager come from the application context, not from the
        // anchor's own context.
        if (config.anchorView.getContext() == null) {
            throw IllegalArgumentException("MessageView's parent must have a valid context")
        } else {
            context = config.anchorView.getContext().applicationContext
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            containerLayoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).apply {
                // NOT_FOCUSABLE leaves key input with the app window, and NOT_TOUCH_MODAL lets
                // touches outside the panel reach the windows behind it.
                flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                gravity = Gravity.TOP
                height = WindowManager.LayoutParams.WRAP_CONTENT
                width = WindowManager.LayoutParams.MATCH_PARENT
                // A panel window must carry its parent window's token, which setShowing copies
                // from anchorView before addView.
                type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
                format = PixelFormat.TRANSLUCENT
            }
            val frameLayout = FrameLayout(context).apply {
                // Makes the frame measure its children even when they are GONE.
                setMeasureAllChildren(true)
            }
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.view_message, frameLayout)
            container = frameLayout
        }
    }

    /**
     * Does nothing until the anchor is attached. Example: an anchor at window position (0, 120),
     * 1080 px wide, with a 63 px status bar gives x 0, width 1080 and y 183. Before showing, the
     * values are only stored in the params that addView will use.
     */
    fun updatePosition() {
        if (anchorView.windowToken != null) {
            val anchorViewWidth = anchorView.width
            val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                anchorView.rootWindowInsets.getInsets(WindowInsets.Type.statusBars()).top
            } else {
                WindowInsetsCompat.toWindowInsetsCompat(anchorView.rootWindowInsets).systemWindowInsetTop
            }
            anchorView.getLocationOnScreen(screenLocation)
            anchorView.getLocationInWindow(windowLocation)
            containerLayoutParams.apply {
                x = windowLocation[0]
                width = anchorViewWidth
                y = windowLocation[1] + statusBarHeight
            }
            if (isShowing) {
                windowManager.updateViewLayout(container, containerLayoutParams)
            }
        }
    }

    fun slideInContent(inAppMessageView: InAppMessageView) {
        inAppMessageView.updatePosition()

        val slideInAnimation = AnimationUtils.loadAnimation(inAppMessageView.context, android.R.anim.slide_in_left)
        // Matches the 250 ms of the slide-out used on hide.
        slideInAnimation.duration = 250L

        val child = inAppMessageView.container.getChildAt(0)
        if (child != null) {
            child.startAnimation(slideInAnimation)
            // Undoes the alpha of 0 that setShowing applies right after addView.
            child.alpha = 1.0f
        }
    }

    /**
     * Keeps rescheduling itself through showWhenAttached until the anchor gains a window token.
     */
    fun show() {
        if (anchorView.windowToken != null) {
            setShowing(true)
        } else {
            handler.postDelayed({ showWhenAttached(this) }, 100L)
        }
    }

    fun showWhenAttached(inAppMessageView: InAppMessageView) {
        inAppMessageView.show()
    }

    fun setShowing(showing: Boolean) {
        if (showing) {
            if (anchorView.windowToken == null) {
                // Keeps at most one what=4 message pending, however often show is called while
                // detached.
                if (!handler.hasMessages(4)) {
                    handler.sendEmptyMessage(4)
                }
                return
            }
            val timeoutMillis = displayDuration.toLong()
            if (autoDismiss) {
                // Removing first restarts the countdown instead of stacking it. With a 5000 ms
                // duration, calls at 0 and 2000 ms leave a single message due at 7000 ms.
                handler.removeMessages(3)
                handler.sendEmptyMessageDelayed(3, timeoutMillis)
            }
        }

        // Also reached when the panel is already showing, after the timer was re-armed, so a
        // second show only lengthens the display.
        if (isShowing == showing) {
            // A hide before the panel is added still cancels its pending image load.
            if (!showing) imageLoadJob?.cancel()
            return
        }

        if (showing) {
            // With a URL but no bitmap yet, this launches ImageLoadTask on the SDK main scope and
            // returns. isShowing stays false and nothing is added to the window on this call.
            if (thumbnail == null && imageUrl != null) {
                if (SdkManager.instance == null) {
                    SdkManager.instance = SdkManager()
                }
                imageLoadJob = SdkManager.instance!!.mainScope.launch {
                    ImageLoadTask(this@InAppMessageView, imageUrl).load()
                }
                return
            }
            // The token is set once; it ties the panel to the anchor's window.
            if (containerLayoutParams.token == null) {
                containerLayoutParams.token = anchorView.windowToken
            }
            windowManager.addView(container, containerLayoutParams)
            // The content stays invisible until slideInContent has moved the panel and started its
            // animation.
            container.getChildAt(0).alpha = 0.0f

            // properties and images for message popup window
            val titleTextView = container.findViewById<TextView>(R.id.titleTextView)
            val bodyTextView = container.findViewById<TextView>(R.id.bodyTextView)
            val interactionButton = container.findViewById<Button>(R.id.interactionButton)
            val thumbnailImageView = container.findViewById<ImageView>(R.id.thumbnailImageView)

            titleTextView.text = title
            bodyTextView.text = body
            interactionButton.setOnClickListener(buttonClickListener)

            val thumbnailBitmap = thumbnail
            if (thumbnailBitmap != null) {
                val source = Bitmap.createBitmap(thumbnailBitmap.width, thumbnailBitmap.height, Bitmap.Config.ARGB_8888)
                Canvas(source).apply {
                    // The PX unit returns the value unchanged, so the corner radius is 3 px at
                    // every screen density.
                    val roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 3f, context.resources.displayMetrics)
                    val paint = Paint()
                    val rect = Rect(0, 0, thumbnailBitmap.width, thumbnailBitmap.height)
                    val rectF = RectF(0f, 0f, (thumbnailBitmap.width + 50).toFloat(), thumbnailBitmap.height.toFloat())
                    paint.apply {
                        isAntiAlias = true
                        drawARGB(0, 0, 0, 0)
                        color = -12434878
                    }
                    drawRoundRect(rectF, roundPx, roundPx, paint)
                    // SRC_IN keeps the bitmap's pixels only where the rounded rect was painted,
                    // which clips the thumbnail's corners.
                    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    drawBitmap(thumbnailBitmap, rect, rect, paint)
                }
                thumbnailImageView.setImageBitmap(source)
            } else {
                thumbnailImageView.visibility = View.GONE
            }

            val content = container.getChildAt(0)
            val overlayHider = OverlayHider(this)
            // A swipe on the button dismisses the content through OverlayHider.
            interactionButton.setOnTouchListener(SwipeDismissTouchListener(content, overlayHider))

            // Runs after this call returns, when isShowing is already true, so updatePosition
            // pushes the new layout to the window.
            handler.post(updateLayoutRunnable)

            if (!isReceiverRegistered) {
                context.registerReceiver(configChangeReceiver, configChangeFilter)
                isReceiverRegistered = true
            }

            // Set before the presentation listener runs, so the listener sees a showing view.
            isShowing = true

            anchorView.addOnAttachStateChangeListener(detachListener)

            // The presenter's listener records the impression here, so a message is counted only
            // once its panel is in the window.
            presentationListener?.onResult(this)
        } else {
            // Hide path. DismissAnimationListener handles removal; removeView runs here only when
            // no animation loaded and the container is still attached.
            if (isReceiverRegistered) {
                context.unregisterReceiver(configChangeReceiver)
                isReceiverRegistered = false
            }

            val animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right)
            if (animation != null) {
                animation.duration = 250L
                animation.setAnimationListener(DismissAnimationListener(this))
                container.getChildAt(0)?.startAnimation(animation)
            } else if (container.windowToken != null) {
                windowManager.removeView(container)
            }

            // Stops a slide-in that is still queued from repositioning the panel after hide.
            handler.removeCallbacks(updateLayoutRunnable)
            anchorView.removeOnAttachStateChangeListener(detachListener)

            val currentImageLoadJob = imageLoadJob
            if (currentImageLoadJob != null && currentImageLoadJob.isActive) {
                currentImageLoadJob.cancel()
            }

            isShowing = false
        }
    }
}
