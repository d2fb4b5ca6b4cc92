/*
 * Runs a device query and returns the first column of its first row as a String. It returns null
 * when there are no rows or that value is NULL. The cursor and query are released in every case.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class DeviceIdReader implements Callable {
    public final DeviceDaoImpl dao;
    public final RoomSQLiteQuery query;

    public DeviceIdReader(DeviceDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // The column is read by position, so the wanted value must be the first one the query
            // selects.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            this.query.release();
        }
    }
}
