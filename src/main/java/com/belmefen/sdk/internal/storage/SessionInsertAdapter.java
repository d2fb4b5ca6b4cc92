/*
 * Binds a SessionEvent to an insert-or-replace row in session_events, writing the id as a blob,
 * the event code as its name and each optional field as NULL when absent. Room's insert calls bind
 * once per entity, using the statement built from createQuery.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.EventCode;
import com.belmefen.sdk.internal.event.SessionEvent;

public final class SessionInsertAdapter extends EntityInsertionAdapter<SessionEvent> {
    public SessionInsertAdapter(SessionEventDaoImpl dao, SdkDatabase_Impl database) {
        super(database);
        this.dao = dao;
    }

    public String createQuery() {
        // Placeholders follow the column list, so bind index 1 is id and 11 is value; adding a
        // column means changing both the query and every index after it. OR REPLACE makes a row
        // that clashes with a unique constraint overwrite the old one instead of failing.
        return "INSERT OR REPLACE INTO `session_events` (`id`,`date`,`code`,`session_hash`,`notification_id`,`notification_action`,`notification_category`,`notification_button`,`notification_link`,`message_id`,`value`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    public void bind(SupportSQLiteStatement stmt, SessionEvent entity) {
        // The UUID is stored as a 16-byte blob, the same form that SessionQueryCallable turns back
        // into a UUID.
        stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(entity.id));
        stmt.bindLong(2, entity.date);
        final EventCode eventCode = entity.code;
        // Stored name of the event code
        final String code;
        // The names must match those SessionQueryCallable accepts, or reading the row back throws.
        switch (eventCode) {
            case APP_OPEN:
                code = "APP_OPEN";
                break;
            case SESSION_END:
                code = "SESSION_END";
                break;
            case MESSAGE_STREAM_VIEW:
                code = "MESSAGE_STREAM_VIEW";
                break;
            case MESSAGE_DETAIL_VIEW:
                code = "MESSAGE_DETAIL_VIEW";
                break;
            case MESSAGE_IN_APP_NOTIFICATION_VIEW:
                code = "MESSAGE_IN_APP_NOTIFICATION_VIEW";
                break;
            case MESSAGE_IN_APP_TAP:
                code = "MESSAGE_IN_APP_TAP";
                break;
            default:
                throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + eventCode);
        }
        stmt.bindString(3, code);
        if (entity.sessionHash == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, entity.sessionHash);
        }
        if (entity.notificationId == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity.notificationId);
        }
        if (entity.notificationAction == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, entity.notificationAction);
        }
        if (entity.notificationCategory == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, entity.notificationCategory);
        }
        if (entity.notificationButton == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindString(8, entity.notificationButton);
        }
        if (entity.notificationLink == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, entity.notificationLink);
        }
        if (entity.messageId == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, entity.messageId);
        }
        // value is a boxed Long, so null binds NULL rather than 0.
        if (entity.value == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindLong(11, entity.value);
        }
    }

    public final SessionEventDaoImpl dao;
}
