/*
 * Drives the message activity's web view. After each page load it builds a plain-text share
 * intent. Load and HTTP failures other than 404 switch the activity to its error display. HTTP
 * auth challenges from the API host are answered with credentials split from the API key. Links to
 * other hosts go to external apps.
 */
package com.belmefen.sdk.internal.messaging

import android.content.Intent
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.device.ApiClientProvider

internal class MessageWebViewClient(
    private val activity: MessageActivity,
) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        val uri = Uri.parse(url)

        val title = activity.title.toString()

        // The share intent carries the activity title and the finished page's URL, and replaces
        // whatever share intent the activity held before.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, title)
            putExtra(Intent.EXTRA_TEXT, uri.toString())
        }
        activity.shareIntent = shareIntent
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String,
    ) {
        SdkAccess.getLogger().w(
            MessageActivity.TAG,
            "Received Error: $failingUrl, $errorCode $description",
        )
        // A 404 is only logged; any other code shows the error display.
        if (errorCode != 404) {
            activity.showError(true)
        }
    }

    /**
     * This overload gets the same 404 rule as the older error callback above, reading the code
     * from the error object.
     */
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        SdkAccess.getLogger().w(
            MessageActivity.TAG,
            "Received Error: ${request.url}, ${error.errorCode} ${error.description}",
        )
        if (error.errorCode != 404) {
            activity.showError(true)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        SdkAccess.getLogger().w(
            MessageActivity.TAG,
            "Received HTTP Error: ${request.url}, ${errorResponse.reasonPhrase}",
        )
        // Here the HTTP status code, not a load error code, decides whether the error display
        // appears.
        if (errorResponse.statusCode != 404) {
            activity.showError(true)
        }
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String,
    ) {
        val apiHost = Uri.parse(ApiEndpoints.baseUrl).host
        // Credentials are sent only when the API base URL has a host that matches the challenging
        // host, ignoring letter case; any other host gets the default handling.
        if (!apiHost.isNullOrEmpty() && apiHost.equals(host, ignoreCase = true)) {
            val client = ApiClientProvider.apiClient()
            val apiKey = client.apiKey
            // The first 12 characters of the key are the user name, the rest the password.
            val (username, password) = apiKey.let {
                // An empty key gives an empty user name and password instead of being split.
                if (it.isNotEmpty()) {
                    apiKey.substring(0, 12) to apiKey.substring(12)
                } else {
                    "" to ""
                }
            }
            handler.proceed(username, password)
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        webResourceRequest: WebResourceRequest,
    ): Boolean {
        val rootUri = Uri.parse(activity.rootUrl(activity.message))
        val uri = webResourceRequest.url
        // The match is a substring test, so a request host that merely contains the root host
        // counts as the same host; a null host on either side gives false.
        val sameHost = rootUri.host
            ?.let { uri.host?.contains(it) }
            ?: false

        // Returning false lets the web view load same-host pages itself.
        if (!uri.host.isNullOrEmpty() && sameHost) {
            return false
        }

        var shouldOverride = false
        val intent = Intent(Intent.ACTION_VIEW).setData(uri)
        // If the activity starts an external app for the link, returning true cancels the in-view
        // load; otherwise the web view loads it.
        if (activity.startExternalIntent(intent)) {
            val msg = activity.message
            if ("link_message" == msg?.type) {
                // Close link messages once the link has been opened externally.
                activity.finish()
            }
            shouldOverride = true
        }
        return shouldOverride
    }
}
