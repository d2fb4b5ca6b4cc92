/*
 * Supplies the schema callbacks that RoomOpenHelper invokes while opening the SDK database. It
 * creates and drops four tables: device, session_events, custom_events and registration_events. It
 * checks that the live schema matches them, and passes each lifecycle step on to the callbacks
 * registered on SdkDatabase_Impl. The table definitions in createAllTables and the expected
 * TableInfo objects in onValidateSchema must describe the same columns. The identity hash written
 * here must equal the one SdkDatabase_Impl passes to RoomOpenHelper, or the open fails.
 */
package com.belmefen.sdk.internal.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the owning database so the lifecycle callbacks can reach its callback list and set its
 * open connection.
 */
public final class OpenHelperDelegate extends RoomOpenHelper.Delegate {
    public final SdkDatabase_Impl sdkDatabase;

    public OpenHelperDelegate(SdkDatabase_Impl sdkDatabase) {
        // Schema version 3 is compared with the version stored in the file. A lower stored version
        // makes Room run migrations, including the two auto migrations listed in SdkDatabase_Impl.
        super(3);
        this.sdkDatabase = sdkDatabase;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // device is keyed by device_id. notifications_enabled is a non-null INTEGER, and token may
        // be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`device_id` TEXT NOT NULL, `token` TEXT, `notifications_enabled` INTEGER NOT NULL, PRIMARY KEY(`device_id`))");
        // Every table keys rows by a BLOB id. Only id, date and code are NOT NULL here, which
        // matches the notNull flags checked in onValidateSchema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `session_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `code` TEXT NOT NULL, `session_hash` TEXT, `notification_id` TEXT, `notification_action` TEXT, `notification_category` TEXT, `notification_button` TEXT, `notification_link` TEXT, `message_id` TEXT, `value` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `custom_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `name` TEXT NOT NULL, `source` TEXT, `vars` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `registration_events` (`id` BLOB NOT NULL, `date` INTEGER NOT NULL, `user_id` TEXT, PRIMARY KEY(`id`))");
        // The master table holds the identity hash that RoomOpenHelper reads back on later opens.
        // The literal must stay equal to the first hash given to RoomOpenHelper in
        // SdkDatabase_Impl.createOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '20889d610655221bec4d4454209dae9b')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the four data tables and keeps room_master_table, then notifies the
        // registered callbacks of the destructive migration.
        db.execSQL("DROP TABLE IF EXISTS `device`");
        db.execSQL("DROP TABLE IF EXISTS `session_events`");
        db.execSQL("DROP TABLE IF EXISTS `custom_events`");
        db.execSQL("DROP TABLE IF EXISTS `registration_events`");
        // All three callback accessors return the same mCallbacks list. Each registered callback
        // therefore gets onDestructiveMigration, onCreate and onOpen.
        List callbacks = SdkDatabase_Impl.getDestructiveCallbacks(this.sdkDatabase);
        // The list can be null, and then no callback runs.
        if (callbacks != null) {
            Iterator it = callbacks.iterator();

            while(it.hasNext()) {
                RoomDatabase.Callback callback = (RoomDatabase.Callback)it.next();
                callback.onDestructiveMigration(db);
            }
        }

    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        List callbacks = SdkDatabase_Impl.getCreateCallbacks(this.sdkDatabase);
        if (callbacks != null) {
            Iterator it = callbacks.iterator();

            while(it.hasNext()) {
                RoomDatabase.Callback callback = (RoomDatabase.Callback)it.next();
                callback.onCreate(db);
            }
        }

    }

    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        // Stores the connection on the database first and then starts invalidation tracking on it.
        // Both happen before the callbacks run, so each callback sees a database whose connection
        // is already set.
        SdkDatabase_Impl.setDatabase(this.sdkDatabase, db);
        SdkDatabase_Impl.initInvalidationTracker(this.sdkDatabase, db);
        List callbacks = SdkDatabase_Impl.getOpenCallbacks(this.sdkDatabase);
        if (callbacks != null) {
            Iterator it = callbacks.iterator();

            while(it.hasNext()) {
                RoomDatabase.Callback callback = (RoomDatabase.Callback)it.next();
                callback.onOpen(db);
            }
        }

    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) { }

    @Override
    public final ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap deviceColumns = new HashMap(3);
        deviceColumns.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        deviceColumns.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        deviceColumns.put("notifications_enabled", new TableInfo.Column("notifications_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Expects no foreign keys and no indices on the table.
        TableInfo deviceInfo = new TableInfo("device", deviceColumns, new HashSet(0), new HashSet(0));
        TableInfo deviceFound = TableInfo.read(db, "device");
        if (!deviceInfo.equals(deviceFound)) {
            return new ValidationResult(false, "device(com.belmefen.sdk.internal.database.data.DeviceData).\n Expected:\n" + deviceInfo + "\n Found:\n" + deviceFound);
        } else {
            // Capacity 11 matches the eleven session_events columns declared in createAllTables.
            HashMap sessionColumns = new HashMap(11);
            sessionColumns.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("session_hash", new TableInfo.Column("session_hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("notification_id", new TableInfo.Column("notification_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("notification_action", new TableInfo.Column("notification_action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("notification_category", new TableInfo.Column("notification_category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("notification_button", new TableInfo.Column("notification_button", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("notification_link", new TableInfo.Column("notification_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            sessionColumns.put("message_id", new TableInfo.Column("message_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            // value is a nullable INTEGER, unlike date, which is NOT NULL.
            sessionColumns.put("value", new TableInfo.Column("value", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            TableInfo sessionInfo = new TableInfo("session_events", sessionColumns, new HashSet(0), new HashSet(0));
            TableInfo sessionFound = TableInfo.read(db, "session_events");
            if (!sessionInfo.equals(sessionFound)) {
                return new ValidationResult(false, "session_events(com.belmefen.sdk.internal.database.data.SessionEvent).\n Expected:\n" + sessionInfo + "\n Found:\n" + sessionFound);
            } else {
                HashMap customColumns = new HashMap(5);
                customColumns.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                customColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                customColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                customColumns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                customColumns.put("vars", new TableInfo.Column("vars", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo customInfo = new TableInfo("custom_events", customColumns, new HashSet(0), new HashSet(0));
                TableInfo customFound = TableInfo.read(db, "custom_events");
                if (!customInfo.equals(customFound)) {
                    return new ValidationResult(false, "custom_events(com.belmefen.sdk.internal.database.data.CustomEvent).\n Expected:\n" + customInfo + "\n Found:\n" + customFound);
                } else {
                    HashMap registrationColumns = new HashMap(3);
                    registrationColumns.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                    registrationColumns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    registrationColumns.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    TableInfo registrationInfo = new TableInfo("registration_events", registrationColumns, new HashSet(0), new HashSet(0));
                    TableInfo registrationFound = TableInfo.read(db, "registration_events");
                    if (!registrationInfo.equals(registrationFound)) {
                        return new ValidationResult(false, "registration_events(com.belmefen.sdk.internal.database.data.RegistrationEvent).\n Expected:\n" + registrationInfo + "\n Found:\n" + registrationFound);
                    } else {
                        // Reached only when all four tables match their expected shape.
                        return new ValidationResult(true, null);
                    }
                }
            }
        }
    }
}
