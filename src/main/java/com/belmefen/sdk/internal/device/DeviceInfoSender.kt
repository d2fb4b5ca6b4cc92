package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceFetcher

/**
 * Fetches the current device info and sends it to the backend.
 */
internal class DeviceInfoSender : DeviceOperation<Unit>() {
    /**
     * A new DeviceFetcher is built on every run, so each registration sends the data fetched at
     * that time.
     */
    @Throws(Exception::class)
    override suspend fun perform() {
        // explicitly get new device info
        val deviceFetcher: DeviceFetcher = DeviceFetcher().fetch()

        // send device info to backend
        val deviceJson = deviceFetcher.json
        updateDevice(deviceJson)
    }
}
