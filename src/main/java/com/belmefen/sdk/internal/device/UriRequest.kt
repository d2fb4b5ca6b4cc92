package com.belmefen.sdk.internal.device

import android.net.Uri

internal class UriRequest(uri: Uri) : DeviceOperation<Unit>() {
    private val uri: String = uri.toString()

    @Throws(Exception::class)
    override suspend fun perform() {
        // The response body is never used; only whether the call succeeds matters.
        ApiClientProvider.apiClient().api.getUrlBody(uri)
    }
}
