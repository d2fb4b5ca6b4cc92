package com.belmefen.sdk.internal.device

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.stubs.DeviceServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.Base64
import java.util.concurrent.TimeUnit

/** The request layer under the device jobs: device id lookup, headers, and errors reaching the caller. */
class DeviceRequestTest : SdkTestBase() {
    private fun deviceId(): String = await(Answer<String>().also { Marigold().getDeviceId(it) }).value!!

    @Test
    fun storedDeviceIsLookedUpAndRegisteredAgainWhenTheServerLostIt() {
        val id = deviceId()
        // A new process finds the stored id and keeps it.
        DeviceRepository.instanceRef.set(DeviceRepository())
        assertEquals(id, deviceId())
        assertEquals(listOf(id), server.deviceIds())

        // A server that never saw the device answers 404 to the lookup; the SDK registers anew.
        server.close()
        server = DeviceServer().apply { start(File("stubs/server/messages.json")) }
        Marigold().startEngine(app, server.sdkKey("test-app-key-0001"))
        val newId = deviceId()
        val lookup = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("GET /v7/devices/$id.json", "${lookup.method} ${lookup.path}")
        val register = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("POST /v7/devices.json", "${register.method} ${register.path}")
        assertEquals(listOf(newId), server.deviceIds())
    }

    @Test
    fun requestsCarryTheKeyAndApiHeadersAndRepliesSetTheUnreadCount() {
        InAppRegistry.unreadMessageCount = -1
        val id = deviceId()
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        val credentials = Base64.getEncoder().encodeToString("test-app-key:-0001".toByteArray())
        assertEquals("Basic $credentials", request.getHeader("Authorization"))
        assertEquals("7", request.getHeader("X-Carnival-Api"))
        assertEquals("Android", request.getHeader("X-Carnival-Platform"))
        assertTrue(request.getHeader("X-CLIENT-TIME")!!.toLong() > 0)
        assertEquals("application/json", request.getHeader("Accept"))
        waitUntil { InAppRegistry.unreadMessageCount == server.unreadCount(id) }
    }

    @Test
    fun failuresReachTheHandlerWithTheirStatus() {
        deviceId()
        // The stored id is one the server does not know: its 404 reaches the handler as such.
        runBlocking { DeviceRepository.getInstance().saveDeviceId("999") }
        val unknown = await(Answer<Void?>().also { Marigold().setGeoIpTrackingEnabled(false, it) })
        assertEquals(404, (unknown.error as HttpError).code)

        // Without a server there is no status; the failure still reaches the handler.
        server.close()
        val refused = await(Answer<Void?>().also { Marigold().setGeoIpTrackingEnabled(false, it) })
        assertTrue(refused.error is HttpError)
    }
}
