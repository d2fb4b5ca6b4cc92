/*
 * Holds one named custom event with an id, a time in Unix seconds, an optional source and optional
 * vars, and turns it into JSON. Equality and hashing cover all five fields, so two events built by
 * the short constructor differ by their random ids even when they share a name.
 */
package com.belmefen.sdk.internal.event

import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.callbacks.fromBase64
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

internal class CustomEvent(
    @JvmField val eventId: UUID,
    @JvmField val date: Long,
    @JvmField val name: String,
    @JvmField val source: EventSource?,
    @JvmField val vars: String?,
) {
    /**
     * Fills in a random id and the current time in whole seconds.
     */
    constructor(
        name: String,
        source: EventSource?,
        vars: String? = null,
    ) : this(
        eventId = UUID.randomUUID(),
        date = System.currentTimeMillis() / 1000,
        name = name,
        source = source,
        vars = vars,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomEvent) return false

        if (eventId != other.eventId) return false
        if (date != other.date) return false
        if (name != other.name) return false
        if (source != other.source) return false
        if (vars != other.vars) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventId.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (vars?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String =
        "CustomEvent(id=$eventId, date=$date, name=$name, source=$source, vars=$vars)"

    @Throws(JSONException::class)
    fun toJson(): JSONObject =
        JSONObject().apply {
            // The event id is not written, source goes out by its sourceName, and vars are put
            // only when fromBase64 yields a value.
            put("date", date)
            put("name", name)
            source?.sourceName?.let {
                put("source", it)
            }
            vars?.fromBase64()?.let {
                put("vars", it)
            }
        }
}
