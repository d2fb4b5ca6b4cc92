/*
 * Writes batches of custom, registration and session events through the matching DAO of the shared
 * SdkManager's database. Each method creates and stores that manager first when none exists, then
 * passes the list to the DAO as given.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent

internal object DatabaseWriteHelper {
    suspend fun saveCustomEvents(events: List<CustomEvent>) {
        // Sets instance directly instead of going through getInstance, so this check runs without
        // that method's lock.
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().customEventDao().insertCustomEvents(events)
    }

    suspend fun saveRegistrationEvents(events: List<RegistrationEvent>) {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().registrationEventDao().saveRegistrationEvents(events)
    }

    suspend fun saveSessionEvents(events: List<SessionEvent>) {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().sessionEventDao().insertSessionEvents(events)
    }
}
