/*
 * Holds the database handle, insert adapter and delete-all statement that the session callables
 * reach through its public fields, and runs a session drain inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.RoomDatabaseKt;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.device.BatchContinuation;

public final class PendingEventDao implements SessionEventDao {
    public PendingEventDao(SdkDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new SessionInsertAdapter(this, database);
        this.deleteStatement = new SessionDeleteAllStatement(database);
    }

    public final Object runInTransaction(BatchContinuation f) {
        // The drain step is the suspend block run inside the transaction; f is the continuation
        // that the suspended call resumes with its result.
        return RoomDatabaseKt.withTransaction(this.database, continuation -> SessionEventsKt.drainSessionEvents(PendingEventDao.this, continuation), f);
    }

    public final SdkDatabase_Impl database;
    public final SessionInsertAdapter insertAdapter;
    public final SessionDeleteAllStatement deleteStatement;
}
