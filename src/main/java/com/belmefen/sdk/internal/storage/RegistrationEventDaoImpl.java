/*
 * Holds the database handle plus the insert adapter and delete-all statement that the registration
 * callables reach through its public fields, and runs a drain routine inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.RoomDatabaseKt;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.device.BatchContinuation;
import com.belmefen.sdk.internal.persistence.Converters;

public final class RegistrationEventDaoImpl implements RegistrationEventDao {
    public RegistrationEventDaoImpl(SdkDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new RegistrationEventInsertAdapter(this, database);
        this.deleteStatement = new RegistrationDeleteAllStatement(database);
    }

    public final Object runInTransaction(BatchContinuation f) {
        // withTransaction runs the drain step as a suspend block while the database is in a
        // transaction; f is the continuation that the suspended call resumes with its result.
        return RoomDatabaseKt.withTransaction(this.database, continuation -> RegistrationEventsKt.drainRegistrationEvents(RegistrationEventDaoImpl.this, continuation), f);
    }

    public final SdkDatabase_Impl database;
    public final RegistrationEventInsertAdapter insertAdapter;
    public final RegistrationDeleteAllStatement deleteStatement;
    public final Converters converters = new Converters();
}
