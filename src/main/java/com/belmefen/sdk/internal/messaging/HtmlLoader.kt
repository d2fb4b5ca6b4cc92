/*
 * Receives fetched HTML through a result callback and renders it in the message activity's web
 * view, using the URI host as base URL.
 */
package com.belmefen.sdk.internal.messaging

import android.net.Uri
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.internal.callbacks.ResultCallback

internal class HtmlLoader(
    private val activity: MessageActivity,
    private val uri: Uri,
) : ResultCallback<String> {
    override suspend fun onResult(result: String) {
        activity.webView.loadDataWithBaseURL(uri.host, result, "text/html", "utf-8", null)
    }
}
