package com.belmefen.sdk.internal.persistence

import androidx.room.TypeConverter
import java.util.Date

/**
 * Stores a Date as epoch milliseconds and reads it back.
 */
class DateConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? = date?.time
}
