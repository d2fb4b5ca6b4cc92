/*
 * Collects tap events from the SDK's tap handler and passes each one to
 * NotificationTappedCollector.
 */
package com.belmefen.sdk.internal.core

import android.util.Log
import kotlinx.coroutines.CoroutineScope

class TapCollectorLambda(private val repository: NotificationSettingsManager): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val tappedFlow = SdkManager.getInstance().tapHandler?.tappedFlow
        if (tappedFlow == null) {
            Log.d("Marigold", "Tapped Flow is null")
            return
        }
        // collect suspends for as long as the flow keeps emitting.
        tappedFlow.collect(NotificationTappedCollector(repository))
    }
}
