/*
 * Holds the device id, push token and a registration flag, reading and writing the id and token
 * through the device DAO of the SDK's database provider. One shared instance sits in an atomic
 * reference, and the registration flag lives only in memory.
 */
package com.belmefen.sdk.internal.core

import android.os.Build
import com.belmefen.sdk.internal.event.DeviceRecord
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DeviceRepository {

    val initialized = AtomicBoolean(false)

    /**
     * Notification permission state to send as "notifications_allowed" (0, 1 or 2).
     */
    val notificationState: Int
        get() = NotificationStatus.getNotificationState()

    suspend fun saveDeviceId(value: String){
        // With an empty settings key, the id is silently not stored.
        if(SdkManager.getInstance().sdkSettings.key.isEmpty()){
            return
        }
        val dao = SdkManager.getInstance().databaseProvider.deviceDao
        // A row is inserted only when none exists for this id, so saving the same id again adds no
        // duplicate.
        dao.getDeviceBy(value)?: kotlin.run {
            dao.insertInTransaction(DeviceRecord(-1, value, null))
        }
    }

    suspend fun hasDeviceId(): Boolean {
        // A null id and an empty id both count as having no id.
        return getDeviceId()?.isNotEmpty() ?: false
    }

    /**
     * Marks the device as registered, so later foreground starts skip update_device.
     */
    fun markRegistered(): Boolean {
        initialized.set(true)
        return initialized.get()
    }

    suspend fun saveToken(value: String?){
        SdkManager.getInstance().databaseProvider.deviceDao.saveToken(value)
    }

    suspend fun getToken(): String? {
        return SdkManager.getInstance().databaseProvider.deviceDao.getToken()
    }

    suspend fun getDeviceId(): String? {
        return SdkManager.getInstance().databaseProvider.deviceDao.getDeviceId()
    }

    companion object {

        val instanceRef = AtomicReference(DeviceRepository())

        @JvmStatic
        fun getInstance(): DeviceRepository {
            return instanceRef.get()
        }

        fun getHardware(): String {
            return Build.HARDWARE
        }
    }
}
