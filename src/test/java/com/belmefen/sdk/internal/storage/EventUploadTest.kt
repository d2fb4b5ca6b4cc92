package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.EngageBySailthru
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.model.Message
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Events are stored in the SDK database, then an upload drains the tables and sends them to the
 * server; a failed upload puts them back for the next one.
 */
class EventUploadTest : SdkTestBase() {
    private val engage by lazy { EngageBySailthru() }

    /** Rows in the session, custom and registration event tables (read without draining). */
    private fun stored(): List<Int> = runBlocking {
        val database = SdkManager.getInstance().databaseProvider.getDatabase()
        listOf(
            database.sessionEventDao().getSessionEvents().size,
            database.customEventDao().getCustomEvents().size,
            database.registrationEventDao().getRegistrationEvents().size,
        )
    }

    /** The session events of every sessions.json upload. */
    private fun sessionEvents(id: String): List<JsonObject> =
        server.sessions(id).flatMap { session -> session.getAsJsonArray("events")?.map { it.asJsonObject } ?: emptyList() }

    private fun messageWithId(id: String) = Message(JSONObject().put("id", id))

    @Test
    fun registrationEventIsSentWithUserIdAndTimeOfLogging() {
        val loggedAt = System.currentTimeMillis()
        Marigold().logRegistrationEvent("user-42")
        val id = registeredDeviceId()
        waitUntil { server.registrationEvents(id).isNotEmpty() }
        val event = server.registrationEvents(id).single()
        assertEquals("user-42", event["user_id"].asString)
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }
        assertTrue(Math.abs(format.parse(event["date"].asString)!!.time - loggedAt) < 60_000)
        assertEquals(listOf(0, 0, 0), stored())
    }

    @Test
    fun customEventsOfBothOverloadsAreSentWithSourceAndVars() {
        engage.logEvent("cart-viewed", JSONObject().put("items", 2))
        engage.logEvent(EventSource.SOURCE_ADOBE, "adobe-event")
        val id = registeredDeviceId()
        waitUntil { server.customEvents(id).size == 2 }
        val events = server.customEvents(id).associateBy { it["name"].asString }
        assertEquals("st_mobile", events.getValue("cart-viewed")["source"].asString)
        assertEquals(2, events.getValue("cart-viewed")["vars"].asJsonObject["items"].asInt)
        assertEquals("adobe", events.getValue("adobe-event")["source"].asString)
        assertFalse(events.getValue("adobe-event").has("vars"))
        assertEquals(listOf(0, 0, 0), stored())
    }

    /** Each impression type keeps its own event code through the database. */
    @Test
    fun impressionsAreSentWithTheCodeOfTheirTypeAndTheMessageId() {
        ImpressionType.entries.forEach { MessageStream().registerMessageImpression(it, messageWithId(it.name)) }
        val id = registeredDeviceId()
        waitUntil { sessionEvents(id).size == 3 }
        assertEquals(
            mapOf("IMPRESSION_TYPE_IN_APP_VIEW" to 5, "IMPRESSION_TYPE_STREAM_VIEW" to 3, "IMPRESSION_TYPE_DETAIL_VIEW" to 4),
            sessionEvents(id).associate { it["message_id"].asString to it["code"].asInt },
        )
        assertEquals(listOf(0, 0, 0), stored())
    }

    /**
     * An Activity's start and stop move the process lifecycle, which the manifest's startup provider
     * starts. The start also sends the device's fields, 4 s later.
     */
    @Test
    fun sessionStartAndEndAreSentUnderOneSessionHash() {
        val started = System.currentTimeMillis()
        startActivity()
        val id = registeredDeviceId()
        // The started Activity also shows the stand-in's in-app message; its impression (code 5) is left out.
        val session = { sessionEvents(id).filter { it["code"].asInt != 5 } }
        waitUntil { session().isNotEmpty() }
        stopActivity()
        waitUntil { session().size == 2 }
        val (open, end) = session()
        assertEquals(listOf(1, 2), listOf(open["code"].asInt, end["code"].asInt))
        assertNotNull(open["session_hash"])
        assertEquals(open["session_hash"], end["session_hash"])
        assertTrue(end["value"].asLong >= 0)
        assertEquals(listOf(0, 0, 0), stored())

        generateSequence { server.takeRequest(10, TimeUnit.SECONDS) }
            .first { it.method == "PATCH" && it.path == "/v7/devices/$id.json" && "hardware" in it.body.readUtf8() }
        assertTrue(System.currentTimeMillis() - started >= 4_000)
    }

    /**
     * Each upload against a failing server drains the tables and fails on the device
     * registration; the events go back into their tables and the next upload sends them.
     */
    @Test
    fun eventsOfAFailedUploadArePutBackAndSentByTheNextUpload() {
        MockWebServer().use { failing ->
            failing.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
            })
            failing.start()
            val key = JSONObject().put("key", "test-app-key-0001").put("url", failing.url("/").toString().removeSuffix("/"))
            Marigold().startEngine(app, "sdkKey:" + Base64.getEncoder().encodeToString(key.toString().toByteArray()))

            // With no session or custom events stored, the registration events are uploaded alone.
            Marigold().logRegistrationEvent("user-7")
            assertNotNull(failing.takeRequest(10, TimeUnit.SECONDS))
            // The request came after the drain, so a stored row now is one put back.
            waitUntil { stored() == listOf(0, 0, 1) }
            engage.logEvent("first")
            assertNotNull(failing.takeRequest(10, TimeUnit.SECONDS))
            waitUntil { stored() == listOf(0, 1, 1) }
            MessageStream().registerMessageImpression(ImpressionType.IMPRESSION_TYPE_STREAM_VIEW, messageWithId("welcome"))
            assertNotNull(failing.takeRequest(10, TimeUnit.SECONDS))
            waitUntil { stored() == listOf(1, 1, 1) }
        }

        Marigold().startEngine(app, server.sdkKey("test-app-key-0001"))
        engage.logEvent("second")
        val id = registeredDeviceId()
        waitUntil { server.registrationEvents(id).isNotEmpty() }
        assertEquals(listOf("first", "second"), server.customEvents(id).map { it["name"].asString }.sorted())
        assertEquals(listOf("welcome"), sessionEvents(id).map { it["message_id"].asString })
        assertEquals("user-7", server.registrationEvents(id).single()["user_id"].asString)
        assertEquals(listOf(0, 0, 0), stored())
    }
}
