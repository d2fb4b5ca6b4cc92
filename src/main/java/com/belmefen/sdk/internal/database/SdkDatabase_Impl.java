/*
 * Implements the SDK's Room database over four tables. It builds the RoomOpenHelper with
 * OpenHelperDelegate, which sets the open connection back onto this object through the static
 * helpers. It hands out one lazily created DAO per table and clears all tables in a single
 * transaction. It also lists two auto migrations and declares that no DAO needs type converters.
 */
package com.belmefen.sdk.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.belmefen.sdk.internal.storage.CustomEventDao;
import com.belmefen.sdk.internal.storage.CustomEventDaoImpl;
import com.belmefen.sdk.internal.storage.DeviceDao;
import com.belmefen.sdk.internal.storage.DeviceDaoImpl;
import com.belmefen.sdk.internal.storage.SessionEventDaoImpl;
import com.belmefen.sdk.internal.storage.RegistrationEventDao;
import com.belmefen.sdk.internal.storage.RegistrationEventDaoImpl;
import com.belmefen.sdk.internal.storage.SessionEventDao;
import com.belmefen.sdk.internal.persistence.SchemaMigrationStepOne;
import com.belmefen.sdk.internal.persistence.SchemaMigrationStepTwo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SdkDatabase_Impl extends SdkDatabase {
    /**
     * Each DAO is cached after its first request. Volatile means a thread that reads a non-null
     * field also sees the DAO fully constructed.
     */
    public volatile CustomEventDaoImpl customEventDao;
    public volatile DeviceDaoImpl deviceDao;
    public volatile SessionEventDaoImpl sessionEventDao;
    public volatile RegistrationEventDaoImpl registrationEventDao;

    /**
     * The destructive, create and open accessors all return the same registered-callback list,
     * which may be null.
     */
    public static List getDestructiveCallbacks(SdkDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getCreateCallbacks(SdkDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    public static List getOpenCallbacks(SdkDatabase_Impl impl) {
        return impl.mCallbacks;
    }

    @Override
    public final void clearAllTables() {
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            // The four DELETEs run in one transaction, so either every table is emptied or none
            // is.
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `device`");
            writableDatabase.execSQL("DELETE FROM `session_events`");
            writableDatabase.execSQL("DELETE FROM `custom_events`");
            writableDatabase.execSQL("DELETE FROM `registration_events`");
            setTransactionSuccessful();
        } finally {
            // Because this runs in finally, the WAL checkpoint and VACUUM still run after a failed
            // delete has been rolled back.
            endTransaction();
            // The cursor is closed at once. The query is run only to flush the write-ahead log
            // into the main file.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while an outer transaction is still open, because SQLite cannot
            // vacuum inside a transaction.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTables = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Tracks changes to the four data tables. No shadow tables or views are mapped.
        return new InvalidationTracker(this, shadowTables, viewTables, "device", "session_events", "custom_events",
                "registration_events");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash must match the identity hash written in
        // OpenHelperDelegate.createAllTables. The second is accepted as a legacy identity.
        RoomOpenHelper helper = new RoomOpenHelper(configuration, new OpenHelperDelegate(this),
                "20889d610655221bec4d4454209dae9b", "ac53f0df1ce3c005867d94bcb3b70f37");
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(helper).build();
        // The configured factory builds the real helper, with the RoomOpenHelper as its callback,
        // so opening the file drives the delegate's create, migrate and open steps.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    public final DeviceDao deviceDao() {
        // A fast path without the lock. The second null check inside the synchronized block keeps
        // two racing threads from each creating a DAO.
        if (deviceDao != null) {
            return deviceDao;
        }
        synchronized (this) {
            if (deviceDao == null) {
                deviceDao = new DeviceDaoImpl(this);
            }
            return deviceDao;
        }
    }

    @Override
    public final List getAutoMigrations(Map specs) {
        ArrayList list = new ArrayList<>();
        list.add(new SchemaMigrationStepOne());
        list.add(new SchemaMigrationStepTwo());
        return list;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        // No auto migration needs a caller-supplied spec.
        return new HashSet<>();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Each of the four DAO interfaces needs no type converters.
        HashMap map = new HashMap<>();
        map.put(CustomEventDao.class, Collections.emptyList());
        map.put(DeviceDao.class, Collections.emptyList());
        map.put(SessionEventDao.class, Collections.emptyList());
        map.put(RegistrationEventDao.class, Collections.emptyList());
        return map;
    }

    /**
     * Called from OpenHelperDelegate.onOpen to record the connection opened by the helper.
     */
    public static void setDatabase(SdkDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.mDatabase = database;
    }

    /**
     * Also called from onOpen, right after setDatabase, with the same connection.
     */
    public static void initInvalidationTracker(SdkDatabase_Impl impl, SupportSQLiteDatabase database) {
        impl.internalInitInvalidationTracker(database);
    }

    @Override
    public final RegistrationEventDao registrationEventDao() {
        if (registrationEventDao != null) {
            return registrationEventDao;
        }
        synchronized (this) {
            if (registrationEventDao == null) {
                registrationEventDao = new RegistrationEventDaoImpl(this);
            }
            return registrationEventDao;
        }
    }

    @Override
    public final SessionEventDao sessionEventDao() {
        if (sessionEventDao != null) {
            return sessionEventDao;
        }
        synchronized (this) {
            if (sessionEventDao == null) {
                sessionEventDao = new SessionEventDaoImpl(this);
            }
            return sessionEventDao;
        }
    }

    @Override
    public final CustomEventDao customEventDao() {
        if (customEventDao != null) {
            return customEventDao;
        }
        synchronized (this) {
            if (customEventDao == null) {
                customEventDao = new CustomEventDaoImpl(this);
            }
            return customEventDao;
        }
    }
}
