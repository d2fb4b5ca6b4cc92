/*
 * Describes one session event: a code, the session hash, optional notification details, a message
 * id and a numeric value, stamped with a random id and a time in Unix seconds. The short
 * constructor fills the id and time and defaults every optional field to null, so callers pass
 * only what applies. Equality and hashing compare all eleven fields, and toJson writes every
 * present field except the id.
 */
package com.belmefen.sdk.internal.event

import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal class SessionEvent(
    @JvmField val id: UUID,
    @JvmField val date: Long,
    @JvmField val code: EventCode,
    @JvmField val sessionHash: String?,
    @JvmField val notificationId: String?,
    @JvmField val notificationAction: String?,
    @JvmField val notificationCategory: String?,
    @JvmField val notificationButton: String?,
    @JvmField val notificationLink: String?,
    @JvmField val messageId: String?,
    @JvmField val value: Long?,
) {
    /**
     * Two events built this way in the same second with the same fields still differ, because each
     * one gets a fresh UUID.
     */
    constructor(
        code: EventCode,
        sessionHash: String?,
        notificationId: String? = null,
        notificationAction: String? = null,
        notificationCategory: String? = null,
        notificationButton: String? = null,
        notificationLink: String? = null,
        messageId: String? = null,
        value: Long? = null,
    ) : this(
        UUID.randomUUID(),
        System.currentTimeMillis() / 1000,
        code,
        sessionHash,
        notificationId,
        notificationAction,
        notificationCategory,
        notificationButton,
        notificationLink,
        messageId,
        value,
    )

    /**
     * Compares the fields in declaration order and stops at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionEvent) return false

        if (id != other.id) return false
        if (date != other.date) return false
        if (code != other.code) return false
        if (sessionHash != other.sessionHash) return false
        if (notificationId != other.notificationId) return false
        if (notificationAction != other.notificationAction) return false
        if (notificationCategory != other.notificationCategory) return false
        if (notificationButton != other.notificationButton) return false
        if (notificationLink != other.notificationLink) return false
        if (messageId != other.messageId) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Folds each field into the running value with the factor 31 and counts a null field as 0, so
     * equal events give equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + (sessionHash?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        result = 31 * result + (notificationAction?.hashCode() ?: 0)
        result = 31 * result + (notificationCategory?.hashCode() ?: 0)
        result = 31 * result + (notificationButton?.hashCode() ?: 0)
        result = 31 * result + (notificationLink?.hashCode() ?: 0)
        result = 31 * result + (messageId?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "SessionEvent(id=$id, date=$date, code=$code, session_hash=$sessionHash, " +
            "notification_id=$notificationId, notification_action=$notificationAction, " +
            "notification_category=$notificationCategory, notification_button=$notificationButton, " +
            "notification_link=$notificationLink, message_id=$messageId, value=$value)"

    @Throws(JSONException::class)
    fun toJson(): JSONObject =
        JSONObject().apply {
            // date goes out as the stored number, which is in seconds when the short constructor
            // built the event.
            put("date", date)
            // The code is written by its value property.
            put("code", code.value)
            // Each optional field from here on is written only when non-null, so an absent value
            // leaves its key out of the object instead of writing JSON null.
            sessionHash?.let { put("session_hash", sessionHash) }
            notificationId?.let { put("notification_id", it) }
            notificationAction?.let { put("notification_action", it) }
            notificationCategory?.let { put("notification_category", it) }
            notificationButton?.let { put("notification_button", it) }
            notificationLink?.let { put("notification_link", it) }
            messageId?.let { put("message_id", it) }
            value?.let { put("value", it) }
        }
}
