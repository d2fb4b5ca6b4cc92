/*
 * Stores a device record after clearing the table, so earlier records are discarded.
 */
package com.belmefen.sdk.internal.storage

import com.belmefen.sdk.internal.event.DeviceRecord

internal suspend fun DeviceDao.recordSyncEvent(deviceRecord: DeviceRecord) {
    // enforces a single sync record at any given time
    deleteAllSyncEvents()
    insertDeviceRecords(deviceRecord)
}
