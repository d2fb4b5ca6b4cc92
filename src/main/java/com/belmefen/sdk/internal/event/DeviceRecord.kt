package com.belmefen.sdk.internal.event

/**
 * The single row of the device table: the server's device id, the push token and the last
 * notification permission state sent to the server (-1 until one has been sent).
 */
internal class DeviceRecord(
    @JvmField val notificationsEnabled: Int,
    @JvmField val deviceId: String,
    @JvmField val token: String?,
)
