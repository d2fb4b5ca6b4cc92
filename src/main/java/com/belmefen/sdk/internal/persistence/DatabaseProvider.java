/*
 * Hands out the SDK database's DAO, building the database lazily through a factory the first time
 * getDao reads it.
 */
package com.belmefen.sdk.internal.persistence;

import com.belmefen.sdk.internal.database.SdkDatabase;
import com.belmefen.sdk.internal.storage.DeviceDao;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DatabaseProvider {
    public final Lazy database = LazyKt.lazy(DatabaseProvider_DatabaseFactory.INSTANCE);

    public final DeviceDao getDao() {
        return ((SdkDatabase) database.getValue()).registrationEventDao();
    }
}
