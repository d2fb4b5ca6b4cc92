/*
 * Reusable Room statement that writes the notifications flag to the device table. The caller binds
 * the value to parameter 1.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class UpdateNotificationsStatement extends SharedSQLiteStatement {
    public UpdateNotificationsStatement(SdkDatabase_Impl sdkDatabase_Impl) {
        super(sdkDatabase_Impl);
    }

    @Override
    public final String createQuery() {
        // Without a WHERE clause, this applies to every device row.
        return "UPDATE device SET notifications_enabled=?";
    }
}
