/*
 * Sends locally stored events to the API in two batches: session and custom events together first,
 * then registration events. perform reads each DAO's full list. Each upload step returns early on
 * empty input, otherwise sends one JSON payload. If sending fails, it writes the same events back
 * through the injected storage helper and rethrows the error.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DatabaseWriteHelper
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Uploads stored session and custom events, then the stored registration events, to the API.
 * If an upload fails, the events are handed back to storage and the error is rethrown.
 */
internal class SessionUploader(private val storage: DatabaseWriteHelper) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val sessionEvents = database().sessionEventDao().getAll()
        val customEvents = database().customEventDao().getAll()

        uploadPending(sessionEvents, customEvents)

        // Registration events are read only after the session batch has returned normally.
        val registrationEvents = database().registrationEventDao().getAll()
        uploadRegistrationEvents(registrationEvents)
    }

    /**
     * The database is looked up through the SDK manager's provider on every DAO access rather than
     * being held in a field.
     */
    private fun database() =
        SdkManager.getInstance().databaseProvider.getDatabase()

    private suspend fun uploadPending(
        sessionEvents: List<SessionEvent>,
        customEvents: List<CustomEvent>,
    ) {
        // Only when both lists are empty is nothing sent. If just one list has events, the payload
        // carries only that key: two custom events and no sessions gives
        // {"session":{"custom_events":[...]}}.
        if (sessionEvents.isEmpty() && customEvents.isEmpty()) return
        // runCatching wraps both payload building and the network call, so an exception from
        // either one leads to the save-back path.
        val error = runCatching {
            val sessionJson = buildSessionPayload(sessionEvents, customEvents)
            ApiClientProvider.apiClient().api.createSession(getDeviceId(), sessionJson)
        }.exceptionOrNull() ?: return

        // Only reached when the upload failed.
        storage.saveSessionEvents(sessionEvents)
        storage.saveCustomEvents(customEvents)
        // Rethrowing after the save-back makes perform fail, so the registration batch is not
        // attempted in this run.
        throw error
    }

    private suspend fun uploadRegistrationEvents(events: List<RegistrationEvent>) {
        if (events.isEmpty()) return
        val error = runCatching {
            val eventsJson = buildEventsPayload(events)
            ApiClientProvider.apiClient().api.sendRegistrationEvents(getDeviceId(), eventsJson)
        }.exceptionOrNull() ?: return

        // Only reached when the upload failed.
        storage.saveRegistrationEvents(events)
        throw error
    }

    private fun buildSessionPayload(
        sessionEvents: List<SessionEvent>,
        customEvents: List<CustomEvent>,
    ): JSONObject {
        val json = JSONObject()
        val sessionJson = JSONObject()
        try {
            if (sessionEvents.isNotEmpty()) {
                val array = JSONArray()
                for (event in sessionEvents) {
                    array.put(event.toJson())
                }
                sessionJson.put("events", array)
            }
            if (customEvents.isNotEmpty()) {
                val array = JSONArray()
                for (event in customEvents) {
                    array.put(event.toJson())
                }
                sessionJson.put("custom_events", array)
            }
            // "session" is put only after both arrays are built. A swallowed JSONException earlier
            // therefore leaves the returned object empty.
            json.put("session", sessionJson)
        } catch (e: JSONException) {
        }
        return json
    }

    private fun buildEventsPayload(events: List<RegistrationEvent>): JSONObject {
        val json = JSONObject()
        try {
            val array = JSONArray()
            for (event in events) {
                array.put(event.toJson())
            }
            // Unlike the session payload, "events" is always written here.
            // uploadRegistrationEvents has already returned on an empty list.
            json.put("events", array)
        } catch (e: JSONException) {
        }
        return json
    }
}
