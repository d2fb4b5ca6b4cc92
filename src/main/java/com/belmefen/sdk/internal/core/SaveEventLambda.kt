/*
 * Wraps one SessionEvent as a suspend block for launch. Invoking it passes the event to
 * handleEvent and ignores the scope.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.SessionEvent
import kotlinx.coroutines.CoroutineScope

internal class SaveEventLambda(private val repository: NotificationSettingsManager, private val event: SessionEvent): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        repository.handleEvent(event)
    }
}
