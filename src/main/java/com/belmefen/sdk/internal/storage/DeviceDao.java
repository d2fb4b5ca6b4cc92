/*
 * DAO for the single-row device table; DeviceDaoImpl is its implementation. Each method is a
 * suspend function, whose last parameter is its continuation.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.DeviceRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DeviceDao {
    Object insertDeviceRecord(DeviceRecord deviceRecord, Continuation<? super Unit> continuation);

    Object deleteAllDevices(Continuation<? super Unit> continuation);

    Object getDeviceBy(String deviceId, Continuation<? super DeviceRecord> continuation);

    Object getDeviceId(Continuation<? super String> continuation);

    Object getToken(Continuation<? super String> continuation);

    Object saveToken(String token, Continuation<? super Unit> continuation);

    Object getNotificationsEnabled(Continuation<? super Integer> continuation);

    Object saveNotificationsEnabled(int notificationsEnabled, Continuation<? super Unit> continuation);

    /**
     * Deletes every device row, then inserts the given one, in one transaction.
     */
    Object insertInTransaction(DeviceRecord deviceRecord, Continuation<? super Unit> continuation);
}
