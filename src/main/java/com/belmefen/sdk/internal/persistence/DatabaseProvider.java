/*
 * Hands out the SDK database and its device DAO, building the database lazily through a factory
 * the first time either is read.
 */
package com.belmefen.sdk.internal.persistence;

import com.belmefen.sdk.internal.database.SdkDatabase;
import com.belmefen.sdk.internal.storage.DeviceDao;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DatabaseProvider {
    public final Lazy<SdkDatabase> database = LazyKt.lazy(DatabaseFactory.INSTANCE);

    public final SdkDatabase getDatabase() {
        return database.getValue();
    }

    public final DeviceDao getDeviceDao() {
        return getDatabase().deviceDao();
    }
}
