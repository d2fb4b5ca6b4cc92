/*
 * Runs a device query expected to yield one number and boxes it as an Integer. When the result has
 * no rows it returns 0, so "no row" and a stored zero look the same. The cursor and query are
 * always released.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class NotificationsEnabledQuery implements Callable {
    public final DeviceDaoImpl dao;
    public final RoomSQLiteQuery query;

    public NotificationsEnabledQuery(DeviceDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // The value is read from column 0 by position.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            this.query.release();
        }
    }
}
