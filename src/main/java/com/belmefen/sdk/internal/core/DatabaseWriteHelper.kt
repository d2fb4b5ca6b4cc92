package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent

internal object DatabaseWriteHelper {
    suspend fun removeMessages(messages: List<CustomEvent>) {
        // Each method creates the shared manager if none exists yet, so writes work before other
        // setup.
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        // Never null here, because the check above assigns an instance when missing.
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().customEventDao().insertCustomEvents(messages)
    }

    suspend fun saveMessages(messages: List<RegistrationEvent>) {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().registrationEventDao().saveRegistrationEvents(messages)
    }

    suspend fun updateMessages(messages: List<SessionEvent>) {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val core = SdkManager.instance!!
        core.databaseProvider.getDatabase().sessionEventDao().insertSessionEvents(messages)
    }
}
