/*
 * Holds the database handle, insert adapter and delete-all statement that the session callables
 * reach through its public fields, and runs a session drain inside a Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.SessionEvent;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SessionEventDaoImpl implements SessionEventDao {
    public SessionEventDaoImpl(SdkDatabase_Impl database) {
        this.database = database;
        this.insertAdapter = new SessionInsertAdapter(this, database);
        this.deleteStatement = new SessionDeleteAllStatement(database);
    }

    @Override
    public final Object insertSessionEvents(List<SessionEvent> events, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new SessionInsertCallable(this, events), continuation);
    }

    @Override
    public final Object getSessionEvents(Continuation<? super List<SessionEvent>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM session_events", 0);
        return CoroutinesRoom.execute(this.database, false, new SessionQueryCallable(this, query), continuation);
    }

    @Override
    public final Object deleteAllSessionEvents(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new SessionDeleteCallable(this), continuation);
    }

    @Override
    public final Object getAll(Continuation<? super List<SessionEvent>> continuation) {
        // The drain step is the suspend block run inside the transaction; continuation is the one
        // that the suspended call resumes with its result.
        return RoomDatabaseKt.withTransaction(this.database, blockContinuation -> SessionEventsKt.drainSessionEvents(this, blockContinuation), continuation);
    }

    public final SdkDatabase_Impl database;
    public final SessionInsertAdapter insertAdapter;
    public final SessionDeleteAllStatement deleteStatement;
}
