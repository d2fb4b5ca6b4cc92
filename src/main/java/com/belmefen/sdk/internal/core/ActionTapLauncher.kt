/*
 * Runs two tap collectors at the same time inside one coroutine scope, so launchCollectors
 * suspends until both end: the settings manager's own collector, and the tap handler's flow fed to
 * an ActionTappedCollector.
 */
package com.belmefen.sdk.internal.core

import android.util.Log
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ActionTapLauncher (private val notificationSettingsManager: NotificationSettingsManager) {

    /** Starts collectors that listen for notification action taps and forward them to [notificationSettingsManager]. */
    suspend fun launchCollectors(): Unit = coroutineScope {
        launch {
            notificationSettingsManager.collectTaps()
        }

        launch {
            (SdkManager.getInstance().tapHandler ?: run {
                Log.d("Marigold", "Action Tapped Flow is null")
                return@launch
            }).actionTappedFlow?.collect(ActionTappedCollector(notificationSettingsManager)) ?: run {
                Log.d("Marigold", "Action Tapped Flow is null")
                return@launch
            }
        }
    }
}
