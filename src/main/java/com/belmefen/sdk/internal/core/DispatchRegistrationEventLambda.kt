/*
 * Passes one registration event to the manager's message handler, doing nothing when none is set.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.RegistrationEvent

internal class DispatchRegistrationEventLambda(private val core: SdkManager, private val event: RegistrationEvent) {
    suspend operator fun invoke() {
        core.messageHandler?.handleEvent(event)
    }
}
