/*
 * Room DAO for custom events that builds its insert adapter and delete-all statement once, for
 * reuse against the shared database. The drain is sent to drainCustomEvents (CustomEvents.kt)
 * inside a single Room transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.CustomEvent;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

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

    @Override
    public final Object insertCustomEvents(List<CustomEvent> events, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new CustomEventInsertCallable(this, events), continuation);
    }

    @Override
    public final Object getCustomEvents(Continuation<? super List<CustomEvent>> continuation) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM custom_events", 0);
        return CoroutinesRoom.execute(this.database, false, new CustomEventQueryCallable(this, query), continuation);
    }

    @Override
    public final Object deleteAllCustomEvents(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new CustomEventDeleteCallable(this), continuation);
    }

    @Override
    public final Object getAll(Continuation<? super List<CustomEvent>> continuation) {
        // withTransaction is a suspending Room call, so this may return a coroutine-suspended
        // marker and not a final value.
        return RoomDatabaseKt.withTransaction(this.database, blockContinuation -> CustomEventsKt.drainCustomEvents(this, blockContinuation), continuation);
    }
}
