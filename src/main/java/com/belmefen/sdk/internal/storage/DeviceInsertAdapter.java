/*
 * Room insertion adapter that writes a DeviceRecord into the device table. Its INSERT OR REPLACE
 * statement means a row that conflicts on a unique key is overwritten, not rejected.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;
import com.belmefen.sdk.internal.event.DeviceRecord;

public final class DeviceInsertAdapter extends EntityInsertionAdapter<DeviceRecord> {
    public DeviceInsertAdapter(SdkDatabase_Impl sdkDatabase_Impl) {
        super(sdkDatabase_Impl);
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, DeviceRecord deviceRecord) {
        // Bind indexes are 1-based and follow the column list in createQuery. device_id is bound
        // with no null check, so the record must carry an id.
        supportSQLiteStatement.bindString(1, deviceRecord.deviceId);
        if (deviceRecord.token == null) {
            // A missing token is stored as SQL NULL.
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, deviceRecord.token);
        }
        // The int flag is widened to long, the only integer bind SQLite statements offer.
        supportSQLiteStatement.bindLong(3, deviceRecord.notificationsEnabled);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `device` (`device_id`,`token`,`notifications_enabled`) VALUES (?,?,?)";
    }
}
