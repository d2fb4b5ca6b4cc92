/*
 * Writes a batch of registration events in one transaction through the DAO's insert adapter, so
 * the whole list is stored or none of it is.
 */
package com.belmefen.sdk.internal.storage;

import com.belmefen.sdk.internal.event.RegistrationEvent;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class RegistrationInsertCallable implements Callable<Unit> {
    public RegistrationInsertCallable(RegistrationEventDaoImpl dao, List<RegistrationEvent> events) {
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
            // If insert throws, setTransactionSuccessful is never reached, so ending the
            // transaction here rolls the batch back.
            dao.database.endTransaction();
        }
    }

    public final RegistrationEventDaoImpl dao;
    public final List<RegistrationEvent> events;
}
