/*
 * Writes a new token into every device row. It binds the value to the DAO's shared update
 * statement and runs it inside a transaction. The shared statement is released afterward, and Unit
 * is returned.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class TokenWriter implements Callable {
    public final DeviceDaoImpl dao;
    public final String token;

    public TokenWriter(DeviceDaoImpl dao, String token) {
        this.dao = dao;
        this.token = token;
    }

    @Override
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.updateTokenStatement.acquire();
        // A null token is bound as SQL NULL and clears the stored token instead of failing.
        if (this.token == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, this.token);
        }
        try {
            // The statement is already bound at this point, so the transaction covers only the
            // execute and the commit.
            this.dao.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            // Releasing lets the next caller reuse the same compiled statement.
            this.dao.updateTokenStatement.release(acquire);
        }
    }
}
