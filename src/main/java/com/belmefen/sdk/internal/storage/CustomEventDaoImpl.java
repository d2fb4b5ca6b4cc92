/*
 * Room DAO for custom events that builds its insert adapter and delete-all statement once, for
 * reuse against the shared database. Batch work is sent to CustomEventDaoTransactions.runBatch
 * inside a single Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.RoomDatabaseKt;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.device.BatchContinuation;

public final class CustomEventDaoImpl implements CustomEventDao {
    public final SdkDatabase_Impl database;
    public final CustomEventDeleteAllStatement clearStatement;
    public final CustomEventInsertAdapter insertAdapter;

    public CustomEventDaoImpl(SdkDatabase_Impl sdkDatabase_Impl) {
        this.database = sdkDatabase_Impl;
        // The insert adapter is given this DAO as well as the database.
        this.insertAdapter = new CustomEventInsertAdapter(this, sdkDatabase_Impl);
        this.clearStatement = new CustomEventDeleteAllStatement(sdkDatabase_Impl);
    }

    public final Object runInTransaction(BatchContinuation batchContinuation) {
        // withTransaction is a suspending Room call, so this may return a coroutine-suspended
        // marker and not a final value.
        return RoomDatabaseKt.withTransaction(this.database, continuation -> CustomEventDaoTransactions.runBatch(this, continuation), batchContinuation);
    }
}
