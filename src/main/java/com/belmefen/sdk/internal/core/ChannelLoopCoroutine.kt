package com.belmefen.sdk.internal.core

import kotlinx.coroutines.CoroutineScope

/**
 * Receiver of the manager's messageChannel: starts and awaits each request deferred in turn, so
 * requests run one at a time in the order they were sent.
 */
internal class ChannelLoopCoroutine(private val core: SdkManager) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        for (request in core.messageChannel) {
            // The sender awaits the same deferred and receives its result or failure.
            runCatching { request.await() }
        }
    }
}
