/*
 * Passes one custom event to the manager's message handler, doing nothing when none is set.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.CustomEvent

internal class DispatchCustomEventLambda(private val core: SdkManager, private val event: CustomEvent) {
    suspend operator fun invoke() {
        core.messageHandler?.handleEvent(event)
    }
}
