/*
 * Stores a device record after clearing the table, so earlier records are discarded.
 */
package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.internal.event.DeviceRecord

internal suspend fun DeviceDao.replaceDevice(deviceRecord: DeviceRecord) {
    // enforces a single sync record at any given time
    deleteAllDevices()
    insertDeviceRecord(deviceRecord)
}
