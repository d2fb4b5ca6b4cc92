/*
 * Writes a batch of custom events in one transaction through the DAO's insert adapter, so the list
 * is stored whole or not at all.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.CustomEvent;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CustomEventInsertCallable implements Callable<Unit> {
    public CustomEventInsertCallable(CustomEventDaoImpl dao, List<CustomEvent> events) {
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
            // If insert throws, this runs without the success mark and the batch rolls back.
            dao.database.endTransaction();
        }
    }

    public final CustomEventDaoImpl dao;
    public final List<CustomEvent> events;
}
