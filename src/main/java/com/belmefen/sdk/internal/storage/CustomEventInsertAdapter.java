/*
 * Binds a CustomEvent to an insert-or-replace row in custom_events, writing the id as a blob, then
 * the date, the name, the source as its constant name and vars as text.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.util.UUIDUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmefen.sdk.enums.EventSource;
import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.CustomEvent;

public final class CustomEventInsertAdapter extends EntityInsertionAdapter<CustomEvent> {
    public CustomEventInsertAdapter(CustomEventDaoImpl dao, SdkDatabase_Impl database) {
        super(database);
        this.dao = dao;
    }

    public String createQuery() {
        // Placeholder order follows the column list, so index 4 is source and 5 is vars; OR
        // REPLACE overwrites a clashing row instead of failing.
        return "INSERT OR REPLACE INTO `custom_events` (`id`,`date`,`name`,`source`,`vars`) VALUES (?,?,?,?,?)";
    }

    public void bind(SupportSQLiteStatement stmt, CustomEvent entity) {
        stmt.bindBlob(1, UUIDUtil.convertUUIDToByte(entity.eventId));
        stmt.bindLong(2, entity.date);
        // name is bound with no null check, unlike source and vars, so the entity must carry one.
        stmt.bindString(3, entity.name);
        final EventSource source = entity.source;
        // A missing source is stored as NULL without going through the switch.
        if (source == null) {
            stmt.bindNull(4);
        } else {
            final String sourceName;
            // Each constant is written as its own name, so SOURCE_ADOBE is stored as the text
            // SOURCE_ADOBE; a new EventSource constant with no case here throws when its event is
            // inserted.
            switch (source) {
                case SOURCE_GA:
                    sourceName = "SOURCE_GA";
                    break;
                case SOURCE_MIXPANEL:
                    sourceName = "SOURCE_MIXPANEL";
                    break;
                case SOURCE_FLURRY:
                    sourceName = "SOURCE_FLURRY";
                    break;
                case SOURCE_LOCALYTICS:
                    sourceName = "SOURCE_LOCALYTICS";
                    break;
                case SOURCE_TAPLYTICS:
                    sourceName = "SOURCE_TAPLYTICS";
                    break;
                case SOURCE_AMPLITUDE:
                    sourceName = "SOURCE_AMPLITUDE";
                    break;
                case SOURCE_ADOBE:
                    sourceName = "SOURCE_ADOBE";
                    break;
                case SOURCE_ST_MOBILE:
                    sourceName = "SOURCE_ST_MOBILE";
                    break;
                default:
                    throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + source);
            }
            stmt.bindString(4, sourceName);
        }
        if (entity.vars == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, entity.vars);
        }
    }

    public final CustomEventDaoImpl dao;
}
