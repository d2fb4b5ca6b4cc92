/*
 * Reads every row of a custom-event query into a list of CustomEvent objects, one per cursor row.
 * Columns are found by name and the values are converted to Java types: the id blob becomes a
 * UUID, the stored source name becomes an EventSource, and a null source or vars column stays
 * null. The cursor is closed and the query is released whether the read succeeds or throws.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;

import com.belmefen.sdk.enums.EventSource;
import com.belmefen.sdk.internal.event.CustomEvent;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * One-shot Callable that holds the DAO, for its database, and a prepared Room query.
 */
public final class CustomEventQueryCallable implements Callable {
    public final CustomEventDaoImpl dao;
    public final RoomSQLiteQuery query;

    public CustomEventQueryCallable(CustomEventDaoImpl dao, RoomSQLiteQuery roomSQLiteQuery) {
        this.dao = dao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        // maybeCopy is false and there is no cancellation signal, so rows are read straight from
        // the live cursor.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // A missing column throws here, before any row is read, so the query must select all
            // five named columns.
            int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int nameColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int sourceColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int varsColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "vars");
            // The list is sized up front to the row count; an empty result gives an empty list,
            // never null.
            ArrayList events = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The id is stored as a blob and turned back into a UUID here.
                UUID id = UUIDUtil.convertByteToUUID(cursor.getBlob(idColumnIndex));
                long date = cursor.getLong(dateColumnIndex);
                String name = cursor.getString(nameColumnIndex);
                EventSource source;
                if (cursor.isNull(sourceColumnIndex)) {
                    source = null;
                } else {
                    // Stored enum name back to EventSource
                    String sourceName = cursor.getString(sourceColumnIndex);
                    switch (sourceName) {
                        case "SOURCE_AMPLITUDE":
                            source = EventSource.SOURCE_AMPLITUDE;
                            break;
                        case "SOURCE_LOCALYTICS":
                            source = EventSource.SOURCE_LOCALYTICS;
                            break;
                        case "SOURCE_ADOBE":
                            source = EventSource.SOURCE_ADOBE;
                            break;
                        case "SOURCE_TAPLYTICS":
                            source = EventSource.SOURCE_TAPLYTICS;
                            break;
                        case "SOURCE_GA":
                            source = EventSource.SOURCE_GA;
                            break;
                        case "SOURCE_MIXPANEL":
                            source = EventSource.SOURCE_MIXPANEL;
                            break;
                        case "SOURCE_FLURRY":
                            source = EventSource.SOURCE_FLURRY;
                            break;
                        case "SOURCE_ST_MOBILE":
                            source = EventSource.SOURCE_ST_MOBILE;
                            break;
                        default:
                            // One unrecognised source name aborts the whole read, and no partial
                            // list is returned.
                            throw new IllegalArgumentException("Can't convert value to enum, unknown value: ".concat(sourceName));
                    }
                }
                // vars is nullable. For a row whose source and vars are both NULL, the event gets
                // null for both.
                events.add(new CustomEvent(id, date, name, source, cursor.isNull(varsColumnIndex) ? null : cursor.getString(varsColumnIndex)));
            }
            return events;
        } finally {
            cursor.close();
            // Releasing hands the query back to Room's pool, so this callable should not be called
            // again.
            this.query.release();
        }
    }
}
