/*
 * Reusable Room statement that clears every row from registration_events; callers acquire it,
 * execute it inside a transaction, then release it.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class RegistrationDeleteAllStatement extends SharedSQLiteStatement {
    public RegistrationDeleteAllStatement(SdkDatabase_Impl __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM registration_events";
    }
}
