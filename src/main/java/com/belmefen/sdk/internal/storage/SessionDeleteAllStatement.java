/*
 * Reusable Room statement that clears every row from session_events; callers acquire it, execute
 * it inside a transaction, then release it.
 */
package com.belmefen.sdk.internal.storage;

import androidx.room.SharedSQLiteStatement;

import com.belmefen.sdk.internal.database.SdkDatabase_Impl;

public final class SessionDeleteAllStatement extends SharedSQLiteStatement {
    public SessionDeleteAllStatement(SdkDatabase_Impl __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM session_events";
    }
}
