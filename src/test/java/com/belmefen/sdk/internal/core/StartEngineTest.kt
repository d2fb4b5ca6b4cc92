/*
 * Checks how startEngine reads its key. A plain string is used as the key itself. An sdkKey:
 * prefix carries Base64 JSON whose key and url set the key and the server for requests. A payload
 * that fails to decode, or that lacks key, throws IllegalArgumentException.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.Marigold
import com.belmefen.sdk.SdkTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.Base64

class StartEngineTest : SdkTestBase() {
    @Test
    fun sdkKeyWithUrlPointsRequestsAtThatServer() {
        assertEquals("test-app-key-0001", SdkManager.getInstance().sdkSettings.key)
        // The device id matches the one the test server registered, so requests went to the url
        // taken from the key.
        val deviceId = await(Answer<String>().also { Marigold().getDeviceId(it) })
        assertEquals(registeredDeviceId(), deviceId.value)
    }

    @Test
    fun plainKeyIsTakenAsTheKeyValue() {
        Marigold().startEngine(app, "plain-app-key-0002")
        assertEquals("plain-app-key-0002", SdkManager.getInstance().sdkSettings.key)
    }

    @Test
    fun undecodableKeyIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { Marigold().startEngine(app, "sdkKey:%%%") }
        // This JSON has a url but no key field.
        val noKey = Base64.getEncoder().encodeToString("{\"url\":\"http://127.0.0.1:1\"}".toByteArray())
        assertThrows(IllegalArgumentException::class.java) { Marigold().startEngine(app, "sdkKey:$noKey") }
    }
}
