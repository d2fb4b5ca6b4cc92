/*
 * Starts a session by storing a fresh hash and start time. It then records an APP_OPEN event with
 * the current notification fields.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.EventCode
import com.belmefen.sdk.internal.event.SessionEvent
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class SessionStartLambda(private val repository: NotificationSettingsManager): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // A new random hash on every call replaces any earlier one. It is set before the event is
        // built so the event carries it.
        repository.sessionHash.set(UUID.randomUUID().toString())
        repository.sessionStart.set(Date())
        val event = SessionEvent(code = EventCode.APP_OPEN,
            sessionHash = repository.sessionHash.get(),
            notificationId = repository.notificationId.get(),
            notificationAction = repository.notificationAction.get(),
            notificationCategory = repository.notificationCategory.get(),
            notificationButton = repository.notificationButton.get(),
            notificationLink = repository.notificationLink.get())
        // Unlike SessionEndLambda, this awaits handleEvent directly instead of launching it.
        repository.handleEvent(event)
    }
}
