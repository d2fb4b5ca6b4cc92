package com.belmefen.sdk.internal.device

class MessageDeleter(val messageId: String) : DeviceOperation<Unit>() {

    override suspend fun perform(): Unit {
        // getDeviceId may register the device first; Unit means no result.
        ApiClientProvider.apiClient().api.deleteMessage(getDeviceId(), messageId)
        return Unit
    }
}
