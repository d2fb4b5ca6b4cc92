package com.belmefen.sdk.internal.device

class MessageTokenUploader(val messageId: String) : DeviceOperation() {

    override suspend fun doFetchToken(): Any {
        val api= DeviceRequestHolder.get().api
        // getDeviceId may register the device first; Unit means no result.
        api.deleteMessage(getDeviceId(), messageId)
        return Unit
    }
}
