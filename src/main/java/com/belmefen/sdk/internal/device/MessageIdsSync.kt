/*
 * Reports the given messages as read, then reads the unread count from the server's reply and
 * stores it through a new MessageStream.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.model.Message
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class MessageIdsSync(
    private val messages: List<Message>
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val body = JSONObject()
        // A JSONException while building the id list is caught and dropped, so the request still
        // goes out, possibly without message_ids.
        try {
            val array = JSONArray()
            messages.forEach { array.put(it.messageID) }
            body.put("message_ids", array)
        } catch (e: JSONException) {}

        val response = ApiClientProvider.apiClient().api
            .markMessagesAsRead(getDeviceId(), body)

        // Only an integer value counts; anything else is logged and treated as a failure
        val unreadCountResult: Result<Int> = try {
            // get throws JSONException when the key is missing, and the catch below turns that
            // into a failure.
            val value = response.get("unread_count")
            if (value is Int) {
                Result.success(value)
            } else {
                val message = "Requested JSON type \"${Int::class}\" for key \"unread_count\" does not match actual \"${value::class}\""
                SdkAccess.getLogger().e("Brightleaf", message)
                Result.failure(IllegalArgumentException(message))
            }
        } catch (e: JSONException) {
            Result.failure(e)
        }
        // Either way perform returns normally: a failure only logs a warning and never calls
        // setUnreadMessageCount.
        unreadCountResult.fold(
            onSuccess = { MessageStream().setUnreadMessageCount(it) },
            onFailure = { SdkAccess.getLogger().w("Brightleaf", "Unable to update unread Message count.") }
        )
    }
}
