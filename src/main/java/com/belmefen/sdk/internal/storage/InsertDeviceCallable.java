/*
 * Inserts one DeviceRecord through the DAO's shared insert adapter inside its own database
 * transaction. It returns Kotlin's Unit for the coroutine-based caller.
 */
package com.belmefen.sdk.internal.storage;

import java.util.concurrent.Callable;

import kotlin.Unit;

import com.belmefen.sdk.internal.event.DeviceRecord;

public final class InsertDeviceCallable implements Callable {
    public final DeviceDaoImpl dao;
    public final DeviceRecord device;

    public InsertDeviceCallable(DeviceDaoImpl dao, DeviceRecord deviceRecord) {
        this.dao = dao;
        this.device = deviceRecord;
    }

    @Override
    public final Object call() {
        this.dao.database.beginTransaction();
        try {
            this.dao.insertAdapter.insert(this.device);
            // The transaction must be marked successful before endTransaction, or the insert is
            // rolled back. A throw from insert skips this line and so undoes the write.
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
