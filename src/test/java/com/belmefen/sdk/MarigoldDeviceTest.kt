package com.belmefen.sdk

import android.app.NotificationManager
import android.location.Location
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Marigold's device jobs, checked by what the server stand-in holds afterwards. */
class MarigoldDeviceTest : SdkTestBase() {
    private fun deviceId(): String = await(Answer<String>().also { Marigold().getDeviceId(it) }).value!!

    @Test
    fun setDeviceTokenSendsTheTokenToTheRegisteredDevice() {
        val id = deviceId()
        Marigold().setDeviceToken("fcm-token-0001")
        // Before the upload the token may be absent or JSON null. Both cases map to null, so the
        // loop keeps polling instead of throwing.
        waitUntil { server.device(id).get("token")?.takeIf { !it.isJsonNull }?.asString == "fcm-token-0001" }
    }

    @Test
    fun updateLocationPostsTheCoordinatesAsText() {
        Marigold().updateLocation(Location("test").apply { latitude = 51.5; longitude = -0.125 })
        val id = registeredDeviceId()
        waitUntil { server.locations(id).isNotEmpty() }
        val location = server.locations(id).single()
        // asString compares the exact stored text, so a different decimal rendering such as
        // "51.50" would fail.
        assertEquals("51.5", location.get("latitude").asString)
        assertEquals("-0.125", location.get("longitude").asString)
    }

    @Test
    fun setGeoIpTrackingEnabledStoresTheInverseFlagOnTheDevice() {
        val id = deviceId()
        // A new device starts with disabled_geoip_tracking false; disabling geo-IP tracking must
        // store the inverse, true.
        assertFalse(server.device(id).get("disabled_geoip_tracking").asBoolean)
        val answer = await(Answer<Void?>().also { Marigold().setGeoIpTrackingEnabled(false, it) })
        assertNull(answer.error)
        assertTrue(server.device(id).get("disabled_geoip_tracking").asBoolean)
    }

    @Test
    fun syncNotificationSettingsSendsTheChangedPermissionState() {
        val id = deviceId()
        assertEquals(1, server.device(id).get("notifications_allowed").asInt)
        // Turns notifications off on the shadow manager, then syncs. The sync takes no handler, so
        // the test polls until the stored 1 becomes 0.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        Marigold().syncNotificationSettings()
        waitUntil { server.device(id).get("notifications_allowed").asInt == 0 }
    }
}
