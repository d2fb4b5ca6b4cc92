/*
 * Ends the current session. It records a SESSION_END event carrying the session's notification
 * context, then clears that context from the repository.
 */
package com.belmefen.sdk.internal.core

import android.text.format.DateUtils
import com.belmefen.sdk.internal.event.EventCode
import com.belmefen.sdk.internal.event.SessionEvent
import java.util.Date
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SessionEndLambda(private val repository: NotificationSettingsManager): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The event is built only if a start time exists. Its value is whole seconds by integer
        // division, so 90,500 ms becomes 90.
        repository.sessionStart.get()?.let { sessionStart ->
            val event = SessionEvent(code = EventCode.SESSION_END,
                sessionHash = repository.sessionHash.get(),
                notificationId = repository.notificationId.get(),
                notificationAction = repository.notificationAction.get(),
                notificationCategory = repository.notificationCategory.get(),
                notificationButton = repository.notificationButton.get(),
                notificationLink = repository.notificationLink.get(),
                value = (Date().time - sessionStart.time) / DateUtils.SECOND_IN_MILLIS)
            // Saving runs in a child coroutine of the given scope, so invoke returns without
            // waiting for handleEvent.
            scope.launch(CoroutineName("save_events"), block = SaveEventLambda(repository, event))

        }
        // The event already holds the old values, so clearing is safe here. Clearing runs even
        // with no start time, but sessionStart itself is left set.
        repository.sessionHash.set(null)
        repository.notificationId.set(null)
        repository.notificationAction.set(null)
        repository.notificationCategory.set(null)
        repository.notificationButton.set(null)
        repository.notificationLink.set(null)
    }
}
