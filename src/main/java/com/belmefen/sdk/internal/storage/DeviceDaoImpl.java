/*
 * Room DAO for the single-table device store. It creates the insert adapter and three shared
 * statements once, and the device callables reach into them through these public fields. Every
 * callable runs against the same database instance, and the shared statements are meant to be
 * acquired and released so they can be reused. Insertion can also be routed through
 * replaceDevice (DeviceRecords.kt) inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.DeviceRecord;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DeviceDaoImpl implements DeviceDao {
    public final SdkDatabase_Impl database;
    public final DeleteAllDeviceStatement deleteAllStatement;
    public final DeviceInsertAdapter insertAdapter;
    public final UpdateNotificationsStatement updateNotificationsStatement;
    public final UpdateTokenStatement updateTokenStatement;

    public DeviceDaoImpl(SdkDatabase_Impl sdkDatabase_Impl) {
        this.database = sdkDatabase_Impl;
        // All four helpers are built against the same database, so their writes take part in that
        // database's transactions.
        this.insertAdapter = new DeviceInsertAdapter(sdkDatabase_Impl);
        this.deleteAllStatement = new DeleteAllDeviceStatement(sdkDatabase_Impl);
        this.updateTokenStatement = new UpdateTokenStatement(sdkDatabase_Impl);
        this.updateNotificationsStatement = new UpdateNotificationsStatement(sdkDatabase_Impl);
    }

    @Override
    public final Object insertDeviceRecord(DeviceRecord deviceRecord, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new InsertDeviceCallable(this, deviceRecord), continuation);
    }

    @Override
    public final Object deleteAllDevices(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new DeleteAllDeviceCallable(this), continuation);
    }

    @Override
    public final Object getDeviceBy(String deviceId, Continuation<? super DeviceRecord> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM device WHERE device_id = ? LIMIT 1", 1);
        query.bindString(1, deviceId);
        return CoroutinesRoom.execute(this.database, false, new DeviceRecordQuery(this, query), continuation);
    }

    @Override
    public final Object getDeviceId(Continuation<? super String> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT device_id FROM device LIMIT 1", 0);
        return CoroutinesRoom.execute(this.database, false, new DeviceIdReader(this, query), continuation);
    }

    @Override
    public final Object getToken(Continuation<? super String> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT token FROM device LIMIT 1", 0);
        return CoroutinesRoom.execute(this.database, false, new TokenQuery(this, query), continuation);
    }

    @Override
    public final Object saveToken(String token, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new TokenWriter(this, token), continuation);
    }

    @Override
    public final Object getNotificationsEnabled(Continuation<? super Integer> continuation) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT notifications_enabled FROM device LIMIT 1", 0);
        return CoroutinesRoom.execute(this.database, false, new NotificationsEnabledQuery(this, query), continuation);
    }

    @Override
    public final Object saveNotificationsEnabled(int notificationsEnabled, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new NotificationsEnabledWriter(this, notificationsEnabled), continuation);
    }

    @Override
    public final Object insertInTransaction(DeviceRecord deviceRecord, Continuation<? super Unit> continuation) {
        // withTransaction suspends, so the Java return value may be a coroutine-suspended marker
        // and not the final result.
        return RoomDatabaseKt.withTransaction(this.database, blockContinuation -> DeviceRecordsKt.replaceDevice(this, deviceRecord, blockContinuation), continuation);
    }
}
