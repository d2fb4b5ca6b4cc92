/*
 * Writes a batch of session events in one transaction through the DAO's insert adapter, so the
 * list is stored whole or not at all.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.SessionEvent;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SessionInsertCallable implements Callable<Unit> {
    public SessionInsertCallable(SessionEventDaoImpl dao, List<SessionEvent> events) {
        this.dao = dao;
        this.events = events;
    }

    public Unit call() {
        dao.database.beginTransaction();
        try {
            dao.insertAdapter.insert(events);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // This is reached without setTransactionSuccessful when insert throws, which rolls the
            // batch back.
            dao.database.endTransaction();
        }
    }

    public final SessionEventDaoImpl dao;
    public final List<SessionEvent> events;
}
