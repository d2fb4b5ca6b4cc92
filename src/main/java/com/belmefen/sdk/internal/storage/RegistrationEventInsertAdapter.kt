/*
 * Binds a RegistrationEvent into a prepared insert on the registration_events table, in the form
 * Room's generated DAO code uses. createQuery supplies the SQL, and bind fills its three
 * placeholders for each entity written.
 */
package com.belmefen.sdk.internal.storage

import androidx.room.EntityInsertionAdapter
import androidx.room.util.convertUUIDToByte
import androidx.sqlite.db.SupportSQLiteStatement
import com.belmefen.sdk.internal.database.SdkDatabase_Impl
import com.belmefen.sdk.internal.event.RegistrationEvent

internal class RegistrationEventInsertAdapter(
    private val registrationEventDao: RegistrationEventDaoImpl,
    __db: SdkDatabase_Impl,
) : EntityInsertionAdapter<RegistrationEvent>(__db) {
    /**
     * OR REPLACE overwrites a row with the same id rather than failing.
     */
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `registration_events` (`id`,`date`,`user_id`) VALUES (?,?,?)"

    public override fun bind(statement: SupportSQLiteStatement, entity: RegistrationEvent) {
        // The UUID id is stored as a byte blob and the date as epoch milliseconds.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        val _tmpDate: Long = entity.date.time
        statement.bindLong(2, _tmpDate)
        val _tmpUserId: String? = entity.userId
        // A missing user id is written as SQL NULL.
        if (_tmpUserId == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, _tmpUserId)
        }
    }
}
