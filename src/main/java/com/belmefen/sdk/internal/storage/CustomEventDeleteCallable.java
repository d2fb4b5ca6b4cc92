/*
 * Deletes all custom events by running the DAO's shared clear statement inside a transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class CustomEventDeleteCallable implements Callable<Unit> {
    public CustomEventDeleteCallable(CustomEventDaoImpl dao) {
        this.dao = dao;
    }

    public Unit call() {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it goes back to its pool even if the delete or commit fails.
        final SupportSQLiteStatement stmt = dao.clearStatement.acquire();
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
            dao.clearStatement.release(stmt);
        }
    }

    public final CustomEventDaoImpl dao;
}
