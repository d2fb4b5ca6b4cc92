/*
 * Holds the database handle plus the insert adapter and delete-all statement that the registration
 * callables reach through its public fields, and runs a drain routine inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.RegistrationEvent;
import com.belmefen.sdk.internal.persistence.DateConverter;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RegistrationEventDaoImpl implements RegistrationEventDao {
    public RegistrationEventDaoImpl(SdkDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new RegistrationEventInsertAdapter(this, database);
        this.deleteStatement = new RegistrationDeleteAllStatement(database);
    }

    @Override
    public final Object saveRegistrationEvents(List<RegistrationEvent> events, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new RegistrationInsertCallable(this, events), continuation);
    }

    @Override
    public final Object getRegistrationEvents(Continuation<? super List<RegistrationEvent>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM registration_events", 0);
        return CoroutinesRoom.execute(this.database, false, new RegistrationQueryCallable(this, query), continuation);
    }

    @Override
    public final Object deleteAllRegistrationEvents(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new RegistrationDeleteCallable(this), continuation);
    }

    @Override
    public final Object getAll(Continuation<? super List<RegistrationEvent>> continuation) {
        // withTransaction runs the drain step as a suspend block while the database is in a
        // transaction; continuation is the one that the suspended call resumes with its result.
        return RoomDatabaseKt.withTransaction(this.database, blockContinuation -> RegistrationEventsKt.drainRegistrationEvents(this, blockContinuation), continuation);
    }

    public final SdkDatabase_Impl database;
    public final RegistrationEventInsertAdapter insertAdapter;
    public final RegistrationDeleteAllStatement deleteStatement;
    public final DateConverter converters = new DateConverter();
}
