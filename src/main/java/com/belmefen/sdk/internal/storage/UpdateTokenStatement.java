/*
 * Reusable Room statement that sets the token on the device table. The caller binds the value to
 * parameter 1.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class UpdateTokenStatement extends SharedSQLiteStatement {
    public UpdateTokenStatement(SdkDatabase_Impl sdkDatabase_Impl) {
        super(sdkDatabase_Impl);
    }

    @Override
    public final String createQuery() {
        // Without a WHERE clause, every row in device receives the same token.
        return "UPDATE device SET token=?";
    }
}
