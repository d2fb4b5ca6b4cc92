/*
 * Deletes all registration events by running the DAO's shared delete statement inside a
 * transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class RegistrationDeleteCallable implements Callable<Unit> {
    public RegistrationDeleteCallable(RegistrationEventDaoImpl dao) {
        this.dao = dao;
    }

    public Unit call() {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it goes back to its pool even when the delete or commit fails.
        final SupportSQLiteStatement stmt = dao.deleteStatement.acquire();
        try {
            dao.database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                dao.database.endTransaction();
            }
        } finally {
            dao.deleteStatement.release(stmt);
        }
    }

    public final RegistrationEventDaoImpl dao;
}
