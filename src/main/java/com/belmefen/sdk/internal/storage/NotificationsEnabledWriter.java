/*
 * Sets the notifications flag on every device row by binding it to the DAO's shared update
 * statement. The update runs inside a transaction and then returns Unit.
 */
package com.belmefen.sdk.internal.storage;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class NotificationsEnabledWriter implements Callable {
    public final DeviceDaoImpl dao;
    /**
     * Stored as an int and written as-is. This code keeps no range on it, so any value, not only 0
     * or 1, reaches the column.
     */
    public final int notificationsEnabled;

    public NotificationsEnabledWriter(DeviceDaoImpl dao, int notificationsEnabled) {
        this.dao = dao;
        this.notificationsEnabled = notificationsEnabled;
    }

    @Override
    public final Object call() {
        SupportSQLiteStatement acquire = this.dao.updateNotificationsStatement.acquire();
        // The int is widened to long for the bind; for example, 1 is bound as 1L.
        acquire.bindLong(1, this.notificationsEnabled);
        try {
            this.dao.database.beginTransaction();
            try {
                acquire.executeUpdateDelete();
                // The transaction is marked successful only after the update runs; a throw leaves
                // it uncommitted so it rolls back.
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            // The shared statement is handed back even when the update throws.
            this.dao.updateNotificationsStatement.release(acquire);
        }
    }
}
