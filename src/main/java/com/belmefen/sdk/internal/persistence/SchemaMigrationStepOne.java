/*
 * Room migration from schema version 1 to 2 that creates the registration_events table.
 */
package com.belmefen.sdk.internal.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SchemaMigrationStepOne extends Migration {
    public SchemaMigrationStepOne() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // IF NOT EXISTS keeps the step from failing when the table is already there; user_id is
        // the only nullable column.
        final String sql = "CREATE TABLE IF NOT EXISTS `registration_events` (" +
                "`id` BLOB NOT NULL, " +
                "`date` INTEGER NOT NULL, " +
                "`user_id` TEXT, " +
                "PRIMARY KEY(`id`))";
        database.execSQL(sql);
    }
}
