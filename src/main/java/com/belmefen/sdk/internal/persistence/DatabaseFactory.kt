/*
 * Builds the SDK's Room database each time the object is invoked as a function. It needs
 * SdkManager to already hold a context.
 */
package com.belmefen.sdk.internal.persistence

import androidx.room.Room
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.database.SdkDatabase
import java.util.concurrent.TimeUnit

internal object DatabaseFactory : () -> SdkDatabase {
    override fun invoke() : SdkDatabase {
        // Creating a bare SdkManager here lets the context check below report a clear error
        // instead of a null dereference.
        if (SdkManager.instance == null){
            SdkManager.instance = SdkManager()
        }
        val context = SdkManager.instance!!.context ?: throw IllegalStateException("Marigold has not been initialised. Make sure startEngine() is being called from your Application#onCreate() method")
        // Connections to st_sdk_db close after one idle second and reopen on next use.
        return Room.databaseBuilder(context, SdkDatabase::class.java, "st_sdk_db")
            .setAutoCloseTimeout(1L, TimeUnit.SECONDS)
            .build()
    }
}
