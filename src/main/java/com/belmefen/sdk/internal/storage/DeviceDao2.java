/*
 * Room DAO for the single-table device store. It creates the insert adapter and three shared
 * statements once, and the device callables reach into them through these public fields. Every
 * callable runs against the same database instance, and the shared statements are meant to be
 * acquired and released so they can be reused. Insertion can also be routed through
 * DeviceDaoTransactions.insertDevice inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.RoomDatabaseKt;

import com.belmefen.sdk.internal.core.LoadContinuation;
import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.DeviceRecord;

public final class DeviceDao2 implements DeviceDao {
    public final SdkDatabase_Impl database;
    public final DeleteAllDeviceStatement deleteAllStatement;
    public final DeviceInsertAdapter insertAdapter;
    public final UpdateNotificationsStatement updateNotificationsStatement;
    public final UpdateTokenStatement updateTokenStatement;

    public DeviceDao2(SdkDatabase_Impl sdkDatabase_Impl) {
        this.database = sdkDatabase_Impl;
        // All four helpers are built against the same database, so their writes take part in that
        // database's transactions.
        this.insertAdapter = new DeviceInsertAdapter(sdkDatabase_Impl);
        this.deleteAllStatement = new DeleteAllDeviceStatement(sdkDatabase_Impl);
        this.updateTokenStatement = new UpdateTokenStatement(sdkDatabase_Impl);
        this.updateNotificationsStatement = new UpdateNotificationsStatement(sdkDatabase_Impl);
    }

    public final Object insertInTransaction(DeviceRecord deviceRecord, LoadContinuation loadContinuation) {
        // withTransaction suspends, so the Java return value may be a coroutine-suspended marker
        // and not the final result.
        return RoomDatabaseKt.withTransaction(this.database, continuation -> DeviceDaoTransactions.insertDevice(this, deviceRecord, continuation), loadContinuation);
    }
}
