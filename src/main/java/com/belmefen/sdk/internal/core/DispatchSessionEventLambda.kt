/*
 * Hands one session event to the manager's message handler when invoked; with no handler set,
 * nothing happens.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.event.SessionEvent

internal class DispatchSessionEventLambda(private val core: SdkManager, private val payload: SessionEvent) {
    suspend operator fun invoke() {
        core.messageHandler?.handleEvent(payload)
    }
}
