/*
 * Reads a single DeviceRecord from a device query by looking up its columns by name. It returns
 * null when the query yields no rows. Only the first row is used.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.belmefen.sdk.internal.event.DeviceRecord;

import java.util.concurrent.Callable;

public final class DeviceRecordQuery implements Callable {
    public final DeviceDaoImpl dao;
    public final RoomSQLiteQuery query;

    public DeviceRecordQuery(DeviceDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        Object deviceRecord;
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // The three columns are looked up by name, so their order in the query does not
            // matter; a missing column throws before any read.
            int deviceIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "device_id");
            int tokenColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "token");
            int notificationsEnabledColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notifications_enabled");
            deviceRecord = null;
            if (cursor.moveToFirst()) {
                // The constructor takes the notifications flag first, then device_id, then token.
                // This differs from the column order, so the arguments are matched by index
                // variable and not by position. A NULL token becomes null.
                deviceRecord = new DeviceRecord(cursor.getInt(notificationsEnabledColumnIndex), cursor.getString(deviceIdColumnIndex), cursor.isNull(tokenColumnIndex) ? null : cursor.getString(tokenColumnIndex));
            }
            // null here means no device row was found, not an error.
            return deviceRecord;
        } finally {
            cursor.close();
            this.query.release();
        }
    }
}
