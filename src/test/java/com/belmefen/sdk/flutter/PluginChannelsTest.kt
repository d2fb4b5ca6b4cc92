package com.belmefen.sdk.flutter

import com.belmefen.sdk.Marigold
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.example.ExampleHost
import com.belmefen.sdk.example.ExampleHost.Companion.attachPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64

/** The plugin's three channels, attached as the example's host attaches them. */
class PluginChannelsTest : SdkTestBase() {
    private val marigold = "marigold_mobile_flutter_sdk_marigold"
    private val messageStream = "marigold_mobile_flutter_sdk_message_stream"
    private val sailthru = "marigold_mobile_flutter_sdk_sailthru"

    /**
     * Lets calls read as messenger.call(channel, method, args). ExampleHost.send returns the
     * reply, whose value, errorCode and toString the tests check.
     */
    private fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null) =
        ExampleHost.send(this, channel, MethodCall(method, arguments))

    @Test
    fun eachChannelReachesTheSdkAndTheServer() {
        val messenger = attachPlugin()
        val deviceId = messenger.call(marigold, "getDeviceID").value as String
        assertEquals(registeredDeviceId(), deviceId)

        @Suppress("UNCHECKED_CAST")
        val messages = messenger.call(messageStream, "getMessages").value as List<Map<String, Any>>
        assertEquals(listOf("welcome", "spring-sale", "release-notes"), messages.map { it["id"] })
        // Only spring-sale among the seeds has share set.
        assertEquals(listOf(false, true, false), messages.map { it["share"] })
        // A map that the channel handed out comes back in as the message it was.
        assertEquals("success null", messenger.call(messageStream, "markMessageAsRead", HashMap(messages[0])).toString())
        assertTrue(server.messages(deviceId)[0].get("is_read").asBoolean)

        // A plain map holding a String and an Int; the Int is read back from the server as a
        // number.
        val vars = hashMapOf<String, Any>("plan" to "gold", "visits" to 3)
        assertEquals("success null", messenger.call(sailthru, "setProfileVars", vars).toString())
        assertEquals(3, server.vars(deviceId).get("visits").asInt)
        assertEquals("gold", (messenger.call(sailthru, "getProfileVars").value as Map<*, *>)["plan"])
    }

    @Test
    fun callsTheHandlersCannotServeAreAnsweredNotThrown() {
        val messenger = attachPlugin()
        for (channel in listOf(marigold, messageStream, sailthru)) {
            // The channel name is the assertion message, so a failure names the channel that did
            // not answer "not implemented".
            assertEquals(channel, "not implemented", messenger.call(channel, "noSuchMethod").toString())
        }
        // A JSONException from the arguments becomes an error named after it.
        val purchase = messenger.call(sailthru, "logPurchase", hashMapOf("lines" to ArrayList<Any>()))
        assertEquals("JSONException", purchase.errorCode)
        // The map carries only lon, and the marigold channel answers with its location error code.
        val location = messenger.call(marigold, "updateLocation", hashMapOf("lon" to 4.89))
        assertEquals(MarigoldErrors.ERROR_CODE_LOCATION, location.errorCode)
        val impression = messenger.call(
            messageStream, "registerMessageImpression",
            hashMapOf("message" to hashMapOf("id" to "welcome"), "impressionType" to 7)
        )
        assertEquals(MarigoldErrors.ERROR_CODE_MESSAGES, impression.errorCode)
        // A map that cannot be read back into a message is answered too.
        val unreadable = messenger.call(messageStream, "removeMessage", hashMapOf("id" to "welcome", "created_at" to "x"))
        assertEquals(MarigoldErrors.ERROR_CODE_MESSAGES, unreadable.errorCode)
    }

    @Test
    fun sailthruChannelRefusesCallsForAKeyOfAnotherIntegrationType() {
        val keyJson = String(Base64.getDecoder().decode(server.sdkKey("test-app-key-0001").removePrefix("sdkKey:")))
        val key = JSONObject(keyJson).put("integration_type", "shared_service").toString()
        // Starts the engine again with the altered key before the plugin is attached.
        Marigold().startEngine(app, "sdkKey:" + Base64.getEncoder().encodeToString(key.toByteArray()))
        val messenger = attachPlugin()
        // The refusal comes back as an error reply with ERROR_CODE_KEY rather than as a thrown
        // exception.
        assertEquals(MarigoldErrors.ERROR_CODE_KEY, messenger.call(sailthru, "setUserEmail", "ada@example.com").errorCode)
    }
}
