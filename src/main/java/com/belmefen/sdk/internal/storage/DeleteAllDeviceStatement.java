/*
 * Shared Room statement that empties the device table. It is compiled once and reused through
 * acquire and release.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class DeleteAllDeviceStatement extends SharedSQLiteStatement {
    public DeleteAllDeviceStatement(SdkDatabase_Impl sdkDatabase_Impl) {
        super(sdkDatabase_Impl);
    }

    @Override
    public final String createQuery() {
        // No WHERE clause, so every device row is removed.
        return "DELETE from device";
    }
}
