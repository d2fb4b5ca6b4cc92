package com.belmefen.sdk.internal.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

internal class IoScopeFactory(private val core: SdkManager) {
    operator fun invoke(): CoroutineScope {
        // A failing request must not cancel the scope for the requests after it.
        return CoroutineScope(core.dispatchers.io + SupervisorJob())
    }
}
