package com.belmefen.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.window.OnBackInvokedDispatcher
import androidx.annotation.RequiresApi
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.core.VersionChecks
import com.belmefen.sdk.internal.device.MessageHtmlFetcher
import com.belmefen.sdk.internal.device.MessageLoader
import com.belmefen.sdk.internal.messaging.ErrorVisibilityListener
import com.belmefen.sdk.internal.messaging.HtmlLoader
import com.belmefen.sdk.internal.messaging.MessageErrorHandler
import com.belmefen.sdk.internal.messaging.MessageFetchErrorHandler
import com.belmefen.sdk.internal.messaging.MessageWebViewClient
import com.belmefen.sdk.internal.messaging.ProgressChromeClient
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.launch

/**
 * Shows one message. Link messages load their URL in the WebView, other types fetch HTML, and
 * content URLs that do not start with "http" are handed to another app.
 */
class MessageActivity : Activity() {

    internal lateinit var webView: WebView
    internal var shareIntent: Intent? = null
    internal var message: Message? = null
    lateinit var errorLayout: RelativeLayout

    /**
     * A null message falls back to white, black and the "message" string. The colour fields are
     * hex without a leading '#'; Color.parseColor throws IllegalArgumentException if the result is
     * malformed.
     */
    internal fun applyMessageStyle(message: Message?) {
        var primaryColor = Color.WHITE
        var secondaryColor = Color.BLACK
        var title = resources.getString(R.string.message)

        message?.let {
            primaryColor = Color.parseColor("#" + it.foregroundColour)
            secondaryColor = Color.parseColor("#" + it.backgroundColour)
            title = it.title
        }

        actionBar?.run {
            setIcon(android.R.color.transparent)
            setBackgroundDrawable(ColorDrawable(secondaryColor))
            setDisplayHomeAsUpEnabled(true)
            val span = SpannableString(title)
            span.setSpan(ForegroundColorSpan(primaryColor), 0, span.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            this@MessageActivity.title = span
        }
    }

    /**
     * Back walks the WebView history first and only leaves the activity when there is no earlier
     * page.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream)

        errorLayout = findViewById<RelativeLayout>(R.id.errorLayout)

        // Falls back to the "message" string when the activity has no title.
        if (TextUtils.isEmpty(title)) setTitle(R.string.message)

        // The bar is 18dp tall with a -7dp top margin. On a density 2.0 screen that is 36px high,
        // raised by 14px.
        val progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.isIndeterminate = true
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics).toInt()
        )
        params.setMargins(
            0,
            -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, resources.displayMetrics).toInt(),
            0,
            0
        )
        progressBar.layoutParams = params
        // Added to the window's content frame rather than the inflated layout, so it sits over the
        // message content.
        val content = window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
        content.addView(progressBar)

        // On API 33+ the same history-first back behaviour goes through the dispatcher. The lambda
        // reads webView only when invoked, so registering before webView is assigned is fine.
        if (VersionChecks.isSdkAtLeastTiramisu()) {
            registerBackCallback()
        }

        // Must be assigned here. onPause, onResume and the save/restore hooks read this lateinit
        // property.
        webView = findViewById(R.id.webView)!!

        // From API 35 the window can draw behind the system bars. The top margin pushes the layout
        // below them. Returning CONSUMED keeps child views from receiving the insets. Params of
        // another type are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            findViewById<RelativeLayout>(R.id.message_activity).setOnApplyWindowInsetsListener { v, insets ->
                val systemBarInsets = insets.getInsets(WindowInsets.Type.systemBars())
                (v.layoutParams as? FrameLayout.LayoutParams)?.setMargins(
                    0, systemBarInsets.top, 0, 0
                )
                WindowInsets.CONSUMED
            }
        }

        webView.settings.javaScriptEnabled = true
        webView.webViewClient = MessageWebViewClient(this)
        webView.webChromeClient = ProgressChromeClient(progressBar)

        // Remote WebView debugging is switched on only in debuggable builds.
        if (0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // A cache hit is used straight away. On a miss with a non-empty id the fetch result goes
        // to MessageDetailCollector, and message stays null for the rest of onCreate. Styling then
        // uses the defaults and nothing is loaded from here.
        intent.getStringExtra(MessageStream.EXTRA_MESSAGE_ID)?.let {
            message = InAppRegistry.getCachedMessage(it)

            // Not cached locally, so fetch it
            if (message == null && it.isNotEmpty()) {
                RequestLauncher.launch(
                    SdkManager.getInstance().mainScope,
                    "get_message",
                    MessageLoader(it),
                    MessageDetailCollector(this),
                    MessageFetchErrorHandler(this)
                )
            }
        }

        applyMessageStyle(message)

        message?.let {
            SdkManager.getInstance().mainScope.launch {
                loadMessage(it)
            }
        }
    }

    /**
     * The share item is hidden when there is no message or it is not shareable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.message, menu)
        menu.findItem(R.id.menu_item_share).run {
            isVisible = (message?.isShareable ?: false)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Returns whether a chooser activity was started. False means the item counts as not
        // handled.
        return if (item.itemId == R.id.menu_item_share && shareIntent != null) {
            startExternalIntent(Intent.createChooser(shareIntent!!, null))
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * The view argument is unused; the signature matches a View click handler. Retries the load,
     * and does nothing while message is null.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onRefreshPressed(v: View?) {
        message?.let { loadMessage(it) }
    }

    /**
     * Restores WebView history so back navigation survives recreation.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun registerBackCallback() {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT
        ) { if (webView.canGoBack()) webView.goBack() else finish() }
    }

    internal fun loadMessage(message: Message) {
        // Each load starts by fading the error layout out. It fades back in only if handing off to
        // another app fails.
        showError(false)

        // Non-http URLs are handed to an external app
        val contentURL = message.contentURL
        if (!contentURL.isNullOrEmpty() && contentURL.length > 4 && !(contentURL.substring(0, 4)
                .equals("http", ignoreCase = true))
        ) {
            val viewIntent = Intent(Intent.ACTION_VIEW)
            viewIntent.data = Uri.parse(message.contentURL)
            if (!startExternalIntent(viewIntent)) {
                showError(true)
            } else {
                // The activity closes once another app has taken the URL.
                finish()
            }
            return
        }

        // Link messages load their URL directly, and a null URL loads nothing. All other types go
        // through the HTML request.
        if ("link_message" == message.type) {
            val messageUrl = message.contentURL
            if (null != messageUrl) {
                webView.loadUrl(messageUrl)
            }
        } else {
            val messageUrl = rootUrl(message)

            RequestLauncher.launch(
                SdkManager.getInstance().mainScope,
                "load_html",
                MessageHtmlFetcher(message),
                HtmlLoader(this, Uri.parse(messageUrl)),
                MessageErrorHandler(this, message)
            )
        }
    }

    /**
     * Fades the error layout in (true) or out (false); must run on the main thread.
     */
    fun showError(show: Boolean) {
        val duration = resources.getInteger(android.R.integer.config_shortAnimTime)
        errorLayout.animate().setDuration(duration.toLong()).alpha(if (show) 1f else 0f)
            .setListener(ErrorVisibilityListener(this, show))
    }

    /**
     * The base URL for the message's pages: a link message's own URL, else the API base URL.
     */
    internal fun rootUrl(message: Message?): String {
        return if ("link_message" == message?.type) {
            message.contentURL ?: ""
        } else {
            ApiEndpoints.baseUrl
        }
    }

    /**
     * Returns false and logs a warning, rather than throwing, when no installed app handles the
     * intent.
     */
    internal fun startExternalIntent(intent: Intent): Boolean {
        var started = false
        try {
            startActivity(intent)
            started = true
        } catch (e: ActivityNotFoundException) {
            SdkManager.getInstance().logger.w(TAG, "Activity not found")
        }
        return started
    }

    companion object {
        const val TAG = "MessageActivity"

        /**
         * Caches the message so onCreate finds it without a network request. An existing cache
         * entry for the same id is kept. Bundle extras are added after the id, so a bundle key
         * equal to EXTRA_MESSAGE_ID replaces it.
         */
        @JvmStatic
        fun intentForMessage(context: Context, bundle: Bundle?, message: Message): Intent {
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra(MessageStream.EXTRA_MESSAGE_ID, message.messageID)

            if (!InAppRegistry.messageCache.containsKey(message.messageID)) {
                InAppRegistry.cacheMessage(message)
            }

            bundle?.let {
                intent.putExtras(it)
            }

            return intent
        }

        /**
         * Nothing is cached here. onCreate fetches the message unless it is already cached.
         */
        @JvmStatic
        fun intentForMessage(context: Context, bundle: Bundle?, messageId: String): Intent {
            val intent = Intent(context, MessageActivity::class.java)
            intent.putExtra(MessageStream.EXTRA_MESSAGE_ID, messageId)

            bundle?.let {
                intent.putExtras(it)
            }

            return intent
        }
    }
}
