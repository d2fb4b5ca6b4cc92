/*
 * Runs a prepared Room query and turns each cursor row into a RegistrationEvent, converting the
 * blob id to a UUID and the date column to a Date.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;

import com.belmefen.sdk.internal.event.RegistrationEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class RegistrationQueryCallable implements Callable<List<RegistrationEvent>> {
    public RegistrationQueryCallable(RegistrationEventDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public List<RegistrationEvent> call() {
        // false means the cursor is not copied into memory first, and null passes no cancellation
        // signal.
        final Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop; a missing column throws
            // instead of reading the wrong field.
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int dateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int userIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final List<RegistrationEvent> events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UUID id = UUIDUtil.convertByteToUUID(cursor.getBlob(idColumnIndex));
                // The stored long is read as epoch milliseconds, so a stored 0 gives a Date at the
                // epoch.
                final Date date = new Date(cursor.getLong(dateColumnIndex));
                final String userId = cursor.isNull(userIdColumnIndex) ? null : cursor.getString(userIdColumnIndex);
                events.add(new RegistrationEvent(id, date, userId));
            }
            return events;
        } finally {
            cursor.close();
            // The cursor is closed and the query released even when a row fails to convert, so
            // neither is left open on error.
            statement.release();
        }
    }

    public final RegistrationEventDaoImpl dao;
    public final RoomSQLiteQuery statement;
}
