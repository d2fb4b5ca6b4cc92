package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.model.Message
import org.json.JSONObject

/**
 * Loads a Message by its messageId
 */
internal class MessageLoader(private val messageId: String) : DeviceOperation<Message>() {
    @Throws(Exception::class)
    override suspend fun perform(): Message {
        val json = ApiClientProvider.apiClient().api.getMessage(getDeviceId(), messageId)
        // get throws if "message" is absent. A JSON null comes back as JSONObject.NULL, which
        // fails the type check below.
        val messageJson = json.get("message")
        // values of another type are logged and rejected
        if (messageJson !is JSONObject) {
            val error = "Requested JSON type \"${JSONObject::class}\" for key \"message\" does not match actual \"${messageJson::class}\""
            SdkAccess.getLogger().e("Marigold", error)
            throw IllegalArgumentException(error)
        }
        return Message(messageJson)
    }
}
