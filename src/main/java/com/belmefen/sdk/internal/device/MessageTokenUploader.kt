package com.belmefen.sdk.internal.device

class MessageTokenUploader(val messageId: String) : DeviceTokenFetcher<Unit>() {

    override suspend fun doFetchToken(): Unit {
        val api= ApiClientProvider.apiClient().api
        // getDeviceId may register the device first; Unit means no result.
        api.deleteMessage(getDeviceId(), messageId)
        return Unit
    }
}
