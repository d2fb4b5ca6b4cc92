package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.Marigold
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.SdkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The device id and push token are kept in the SDK database, so a new process finds them. */
class DeviceStoreTest : SdkTestBase() {
    private fun deviceId(): String = await(Answer<String>().also { Marigold().getDeviceId(it) }).value!!

    private fun storedToken(): String? = runBlocking { DeviceRepository.getInstance().getToken() }

    /** What a new process sees: a new hub that opens the database file again. */
    private fun restartHub() {
        SdkManager.getInstance().databaseProvider.getDatabase().close()
        dropSdk()
        Marigold().startEngine(app, server.sdkKey("test-app-key-0001"))
    }

    @Test
    fun deviceIdAndTokenAreKeptAcrossARestart() {
        val id = deviceId()
        Marigold().setDeviceToken("fcm-token-0001")
        waitUntil { storedToken() == "fcm-token-0001" }

        restartHub()
        // Read before any request, so the token cannot have come back from the server.
        assertEquals("fcm-token-0001", storedToken())
        assertEquals(id, deviceId())
        assertEquals(listOf(id), server.deviceIds())
    }
}
