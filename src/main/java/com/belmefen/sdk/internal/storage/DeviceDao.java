/*
 * DAO for the single-row device table; DeviceDaoImpl is its implementation. Each method is a
 * suspend function, whose last parameter is its continuation.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.DeviceRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DeviceDao {
    Object insertDeviceRecords(DeviceRecord deviceRecord, Continuation<? super Unit> continuation);

    Object deleteAllSyncEvents(Continuation<? super Unit> continuation);

    Object getDeviceBy(String deviceId, Continuation<? super DeviceRecord> continuation);

    Object getDeviceId(Continuation<? super String> continuation);

    Object getToken(Continuation<? super String> continuation);

    Object saveToken(String token, Continuation<? super Unit> continuation);

    Object queryNotificationStatus(Continuation<? super Integer> continuation);

    Object fillNotification(int notificationsEnabled, Continuation<? super Unit> continuation);

    /**
     * Deletes every device row, then inserts the given one, in one transaction.
     */
    Object insertInTransaction(DeviceRecord deviceRecord, Continuation<? super Unit> continuation);
}
