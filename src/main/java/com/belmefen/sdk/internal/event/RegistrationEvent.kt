/*
 * Records a registration with an id, a date and an optional user id, and writes the date and user
 * id to JSON. Equality and hashing use all three fields.
 */
package com.belmefen.sdk.internal.event

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal class RegistrationEvent(
    val id: UUID,
    val date: Date,
    val userId: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegistrationEvent) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (userId != other.userId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + (userId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "RegistrationEvent(id=$id, date=$date, user_id=$userId)"

    @Throws(JSONException::class)
    fun toJson(): JSONObject =
        JSONObject().apply {
            // The pattern's Z writes the UTC offset as +0000, and the shared formatter is set to
            // UTC, so that suffix is swapped for a literal Z.
            put("date", dateFormat.format(date).replace("+0000", "Z"))
            // A null userId leaves the key out, since JSONObject.put removes a mapping when given
            // null.
            put("user_id", userId)
        }

    companion object {
        @JvmField
        val dateFormat: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
    }
}
