/*
 * Room migration from schema version 2 to 3 that adds three nullable text columns to
 * session_events, each through its own ALTER TABLE statement.
 */
package com.belmefen.sdk.internal.persistence;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SchemaMigrationStepTwo extends Migration {
    public SchemaMigrationStepTwo() {
        super(2, 3);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // SQLite's ALTER TABLE adds one column per statement, so the three columns need separate
        // calls; rows already stored get NULL in each new column.
        final String sql1 = "ALTER TABLE `session_events` ADD COLUMN `notification_category` TEXT DEFAULT NULL";
        database.execSQL(sql1);

        final String sql2 = "ALTER TABLE `session_events` ADD COLUMN `notification_button` TEXT DEFAULT NULL";
        database.execSQL(sql2);

        final String sql3 = "ALTER TABLE `session_events` ADD COLUMN `notification_link` TEXT DEFAULT NULL";
        database.execSQL(sql3);
    }
}
