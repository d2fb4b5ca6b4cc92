/*
 * Ties session tracking to lifecycle start and stop. On start it may queue a delayed device
 * update, launches the tracker's start work on the IO scope and refreshes activity and session
 * state. On stop it launches the tracker's stop work on the same scope.
 */
package com.belmefen.sdk.internal.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.device.DeviceInfoSender
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

internal object SessionLifecycleObserver : DefaultLifecycleObserver {
    /**
     * Must be assigned before the first onStart or onStop; reading it while unset throws.
     */
    lateinit var sessionTracker: NotificationSettingsManager

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // A local copy, so the coroutine keeps the tracker set at this moment.
        val sessionTracker = sessionTracker
        if (SdkAccess.sdkManager().hasContext()) {
            if (!NotificationStatus.getCurrent().initialized.get()) {
                // Sent only while the SDK has a context and the notification status is not yet
                // initialized, after a four-second delay.
                RequestLauncher.launch(
                    scope = SdkAccess.sdkManager().ioScope,
                    coroutineName = "update_device",
                    request = DeviceInfoSender(),
                    successCallback = DeviceRegistrar,
                    errorCallback = RegistrationErrorHandler.instance,
                    delayInSeconds = 4,
                )
            }
        }
        // Launched without waiting, so the lines below can run before the tracker's onStart
        // completes.
        SdkManager.getInstance().ioScope.launch(CoroutineName("session_start")) {
            sessionTracker.onStart()
        }
        // The activity reference is passed on only when the tracker holds no notification ID.
        if (sessionTracker.notificationId.get() == null) {
            NotificationSettingsManager.updateActivity(sessionTracker.activityRef?.get())
        }
        NotificationSettingsManager.refreshSession()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        val sessionTracker = sessionTracker
        SdkManager.getInstance().ioScope.launch(CoroutineName("session_end")) {
            sessionTracker.onStop()
        }
    }
}
