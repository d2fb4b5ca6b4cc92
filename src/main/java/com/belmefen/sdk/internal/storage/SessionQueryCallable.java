/*
 * Runs a prepared Room query over session_events and builds one SessionEvent per row. Column
 * positions are resolved by name first. Each row's blob id then becomes a UUID, the code text
 * becomes an EventCode, and each nullable column becomes either null or its value. The cursor and
 * query are released in finally whether or not every row converts.
 */
package com.belmefen.sdk.internal.storage;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.UUIDUtil;

import com.belmefen.sdk.internal.event.EventCode;
import com.belmefen.sdk.internal.event.SessionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class SessionQueryCallable implements Callable<List<SessionEvent>> {
    public SessionQueryCallable(SessionEventDaoImpl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    public List<SessionEvent> call() {
        // false skips copying the cursor into memory, and null passes no cancellation signal.
        final Cursor cursor = DBUtil.query(dao.database, statement, false, null);
        try {
            // Looking columns up by name lets the query select them in any order; a column the
            // query does not return throws before any row is read.
            final int idColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int dateColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int codeColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int sessionHashColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_hash");
            final int notificationIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_id");
            final int notificationActionColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_action");
            final int notificationCategoryColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_category");
            final int notificationButtonColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_button");
            final int notificationLinkColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notification_link");
            final int messageIdColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            final int valueColumnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "value");
            // getCount sizes the list up front; an empty result gives an empty list, never null.
            final List<SessionEvent> events = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                final UUID id = UUIDUtil.convertByteToUUID(cursor.getBlob(idColumnIndex));
                // date stays a raw long here, unlike in the registration reader, which wraps it in
                // a Date.
                final long date = cursor.getLong(dateColumnIndex);
                final String codeName = cursor.getString(codeColumnIndex);
                final EventCode code;
                // The text must be one of the six names that SessionInsertAdapter writes; anything
                // else throws and aborts the whole read. A NULL code also fails, because switching
                // on a null String throws NullPointerException.
                switch (codeName) {
                    case "MESSAGE_IN_APP_NOTIFICATION_VIEW":
                        code = EventCode.MESSAGE_IN_APP_NOTIFICATION_VIEW;
                        break;
                    case "MESSAGE_STREAM_VIEW":
                        code = EventCode.MESSAGE_STREAM_VIEW;
                        break;
                    case "MESSAGE_DETAIL_VIEW":
                        code = EventCode.MESSAGE_DETAIL_VIEW;
                        break;
                    case "MESSAGE_IN_APP_TAP":
                        code = EventCode.MESSAGE_IN_APP_TAP;
                        break;
                    case "APP_OPEN":
                        code = EventCode.APP_OPEN;
                        break;
                    case "SESSION_END":
                        code = EventCode.SESSION_END;
                        break;
                    default:
                        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + codeName);
                }
                // Each optional column is checked with isNull first; for value this matters, since
                // getLong reads NULL as 0 and the event would get 0 instead of null.
                final String sessionHash = cursor.isNull(sessionHashColumnIndex) ? null : cursor.getString(sessionHashColumnIndex);
                final String notificationId = cursor.isNull(notificationIdColumnIndex) ? null : cursor.getString(notificationIdColumnIndex);
                final String notificationAction = cursor.isNull(notificationActionColumnIndex) ? null : cursor.getString(notificationActionColumnIndex);
                final String notificationCategory = cursor.isNull(notificationCategoryColumnIndex) ? null : cursor.getString(notificationCategoryColumnIndex);
                final String notificationButton = cursor.isNull(notificationButtonColumnIndex) ? null : cursor.getString(notificationButtonColumnIndex);
                final String notificationLink = cursor.isNull(notificationLinkColumnIndex) ? null : cursor.getString(notificationLinkColumnIndex);
                final String messageId = cursor.isNull(messageIdColumnIndex) ? null : cursor.getString(messageIdColumnIndex);
                final Long value = cursor.isNull(valueColumnIndex) ? null : cursor.getLong(valueColumnIndex);
                // Arguments go to the SessionEvent constructor by position, in the same order as
                // the columns in SessionInsertAdapter's insert.
                events.add(new SessionEvent(
                        id,
                        date,
                        code,
                        sessionHash,
                        notificationId,
                        notificationAction,
                        notificationCategory,
                        notificationButton,
                        notificationLink,
                        messageId,
                        value
                ));
            }
            return events;
        } finally {
            cursor.close();
            // The cursor is closed and the query released even when a conversion throws, so
            // neither is left open by a bad row.
            statement.release();
        }
    }

    public final SessionEventDaoImpl dao;
    public final RoomSQLiteQuery statement;
}
