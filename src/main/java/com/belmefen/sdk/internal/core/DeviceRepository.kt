package com.belmefen.sdk.internal.core

import android.os.Build
import com.belmefen.sdk.internal.event.DeviceRecord
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class DeviceRepository {

    private val initialized = AtomicBoolean(false)

    /**
     * Does nothing while the stored device id is empty; otherwise inserts a record for value
     * unless one already exists.
     */
    suspend fun findDeviceById(value: String){
        if(sdkManager().getDeviceId().value.isEmpty()){
            return
        }
        val dao = sdkManager().databaseProvider.get()
        dao.getDeviceBy(value)?: kotlin.run {
            dao.insert(DeviceRecord(-1, value, null))
        }
    }

    suspend fun hasDeviceId(): Boolean {
        // A missing id and an empty id both count as false.
        return getDeviceId()?.isNotEmpty() ?: false
    }

    companion object {

        val instance = AtomicReference(DeviceRepository())

        fun getHardware(): String {
            return Build.HARDWARE
        }

        suspend fun saveToken(value: String?){
            SdkManager().databaseProvider.get().saveToken(value)
        }

        suspend fun getToken(): String? {
            return SdkManager().databaseProvider.get().getToken()
        }

        suspend fun getDeviceId(): String? {
            return SdkManager().databaseProvider.get().getDeviceId()
        }
    }
}
