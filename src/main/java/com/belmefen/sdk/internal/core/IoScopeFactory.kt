package com.belmefen.sdk.internal.core

import kotlinx.coroutines.CoroutineScope

internal class IoScopeFactory(private val core: SdkManager) {
    operator fun invoke(): CoroutineScope {
        // Each call builds a new scope on the SDK's IO dispatcher.
        return CoroutineScope(core.dispatchers.io)
    }
}
