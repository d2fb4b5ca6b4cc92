/*
 * Runs a single-value device query and returns the first column of the first row as a String. If
 * there is no row or the value is NULL, the result is null. The cursor is closed and the query
 * released afterward.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class TokenQuery implements Callable {
    public final DeviceDaoImpl dao;
    public final RoomSQLiteQuery query;

    public TokenQuery(DeviceDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // Only the first row counts; any later rows are ignored.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            this.query.release();
        }
    }
}
