package com.belmefen.sdk.internal.device

import android.net.Uri

internal class UriRequest(uri: Uri) : DeviceTokenFetcher<Unit>() {
    private val uri: String = uri.toString()

    @Throws(Exception::class)
    override suspend fun doFetchToken() {
        // The response body is never used; only whether the call succeeds matters.
        ApiClientProvider.apiClient().api.getUrlBody(uri)
    }
}
