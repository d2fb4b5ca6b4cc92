/*
 * Declares the Room database that holds session, device, custom and registration event tables.
 * Room generates the implementation from this abstract class, and each abstract accessor hands out
 * the DAO for one table. The storage helpers read and write rows only through those DAOs.
 */
package com.belmefen.sdk.internal.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.DeviceRecord
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent
import com.belmefen.sdk.internal.persistence.DateConverter
import com.belmefen.sdk.internal.storage.CustomEventDao
import com.belmefen.sdk.internal.storage.DeviceDao
import com.belmefen.sdk.internal.storage.RegistrationEventDao
import com.belmefen.sdk.internal.storage.SessionEventDao

@Database(
    entities = [
        SessionEvent::class,
        DeviceRecord::class,
        CustomEvent::class,
        RegistrationEvent::class
    ],
    version = 4, // increment when schema changes arrive
    exportSchema = true
)
/**
 * DateConverter lets Room store the entities' Date fields in table columns and read them back.
 */
@TypeConverters(value = [
    DateConverter::class,
])
abstract class SdkDatabase : RoomDatabase() {
    abstract fun sessionEventDao() : SessionEventDao
    abstract fun customEventDao() : CustomEventDao
    /**
     * Returns the DeviceDao that owns DeviceRecord rows, which replaceDevice uses.
     */
    abstract fun deviceDao() : DeviceDao
    abstract fun registrationEventDao() : RegistrationEventDao
}
