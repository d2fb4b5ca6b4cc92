/*
 * Reusable Room statement that clears every row from custom_events; callers acquire it, execute it
 * in a transaction, then release it.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class CustomEventDeleteAllStatement extends SharedSQLiteStatement {
    public CustomEventDeleteAllStatement(SdkDatabase_Impl __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM custom_events";
    }
}
