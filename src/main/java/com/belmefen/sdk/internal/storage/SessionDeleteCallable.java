/*
 * Deletes all session events by running the DAO's shared delete statement inside a transaction.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SessionDeleteCallable implements Callable<Unit> {
    public SessionDeleteCallable(SessionEventDaoImpl dao) {
        this.dao = dao;
    }

    public Unit call() {
        // Acquire happens outside the transaction and release sits in the outer finally, so the
        // statement returns to its pool even if the delete or commit fails.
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

    public final SessionEventDaoImpl dao;
}
