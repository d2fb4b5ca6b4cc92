/*
 * Deletes all device rows by running the DAO's shared delete statement inside a transaction, then
 * returns Unit.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteAllDeviceCallable implements Callable {
    public final DeviceDaoImpl dao;

    public DeleteAllDeviceCallable(DeviceDaoImpl dao) {
        this.dao = dao;
    }

    @Override
    public final Object call() {
        // The statement is acquired before the transaction starts and is given back in the outer
        // finally. It is returned even if beginTransaction or the delete fails.
        SupportSQLiteStatement acquire = this.dao.deleteAllStatement.acquire();
        try {
            this.dao.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                // Only a delete that completes is committed; a throw skips this line and rolls it
                // back.
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            this.dao.deleteAllStatement.release(acquire);
        }
    }
}
