/*
 * Deletes one message for this device; resolving the device ID may register the device first.
 */
package com.belmefen.sdk.internal.device

class MessageDeleter(val messageId: String) : DeviceOperation<Unit>() {

    override suspend fun perform(): Unit {
        val api= ApiClientProvider.apiClient().api
        api.deleteMessage(getDeviceId(), messageId)
        return Unit
    }
}
