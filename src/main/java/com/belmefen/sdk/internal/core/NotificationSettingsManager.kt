/*
 * Each incoming session, custom or registration event is written through its DAO, and then a
 * SessionUploader request is launched on the SDK's IO scope, with HttpErrorLogger handling
 * failures. Session start, session end and tap collection are delegated to lambda objects that
 * receive this instance and run inside coroutineScope, so any coroutine they launch in that scope
 * finishes before the call returns. The atomic fields hold session and notification attribution.
 * Companion functions reach everything through the SdkManager singleton and need no instance.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.device.MessageSyncFetcher
import com.belmefen.sdk.internal.device.NotificationPermissionSync
import com.belmefen.sdk.internal.device.SessionUploader
import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope

/**
 * Session and notification-attribution state, and the sink that stores events and starts their
 * upload. Registered for activity callbacks so it knows the current activity.
 */
class NotificationSettingsManager : Application.ActivityLifecycleCallbacks {
    /**
     * Starts null; AtomicReference lets different threads set and read it without a lock.
     */
    val sessionHash = AtomicReference<String?>(null)
    val sessionStart = AtomicReference<Date?>(null)
    val notificationId = AtomicReference<String?>(null)
    val notificationAction = AtomicReference<String?>(null)
    val notificationCategory = AtomicReference<String?>(null)
    val notificationButton = AtomicReference<String?>(null)
    val notificationLink = AtomicReference<String?>(null)
    /**
     * Held weakly so a resumed activity is not kept alive; get() can return null after the
     * activity is gone.
     */
    var activityRef: WeakReference<Activity>? = null
    internal var localStore: LocalStore? = null

    /**
     * Each event is stored first, then an upload of everything stored is started.
     */
    internal suspend fun handleEvent(event: SessionEvent) {
        // The insert suspends until it finishes, so the upload is launched only after the row is
        // stored.
        SdkManager.getInstance().databaseProvider.getDatabase().sessionEventDao().insertSessionEvents(listOf(event))
        uploadEvents()
    }

    internal suspend fun handleEvent(event: CustomEvent) {
        SdkManager.getInstance().databaseProvider.getDatabase().customEventDao().insertCustomEvents(listOf(event))
        uploadEvents()
    }

    internal suspend fun handleEvent(event: RegistrationEvent) {
        SdkManager.getInstance().databaseProvider.getDatabase().registrationEventDao().saveRegistrationEvents(listOf(event))
        uploadEvents()
    }

    /**
     * Returns at once: the request runs on the IO scope, and with a null result handler only
     * failures reach HttpErrorLogger. Each handleEvent call launches its own upload, so three
     * quick events start three uploads.
     */
    private fun uploadEvents() {
        RequestLauncher.launch(SdkManager.getInstance().ioScope, "upload_events", SessionUploader(DatabaseWriteHelper), null, HttpErrorLogger)
    }

    /**
     * coroutineScope passes its scope to the lambda and waits for the children launched in it.
     */
    suspend fun collectTaps() = coroutineScope {
        TapCollectorLambda(this@NotificationSettingsManager).invoke(this)
    }

    suspend fun onStart() = coroutineScope {
        SessionStartLambda(this@NotificationSettingsManager).invoke(this)
    }

    suspend fun onStop() = coroutineScope {
        SessionEndLambda(this@NotificationSettingsManager).invoke(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    /**
     * The resumed activity becomes the one in-app notifications are shown over.
     */
    override fun onActivityResumed(activity: Activity) {
        // Replaced on every resume, so the most recently resumed activity wins.
        activityRef = WeakReference(activity)
        // The presenter is reached with a safe call, so nothing happens while it is null.
        updateActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Fetches the current in-app message; MessageFlowCollector caches and emits it.
         */
        @JvmStatic
        fun refresh(context: Context?) {
            // Launches and returns immediately; MessageFlowCollector receives the fetched message.
            RequestLauncher.launch(SdkManager.getInstance().ioScope, "refresh_in_app_message", MessageSyncFetcher(), MessageFlowCollector, HttpErrorLogger)
        }

        /**
         * Sends the notification permission state when it changed.
         */
        @JvmStatic
        fun sync() {
            RequestLauncher.launch(SdkManager.getInstance().ioScope, "sync_notification_settings", NotificationPermissionSync(), UnitCallbackHandler, HttpErrorLogger)
        }

        @JvmStatic
        fun updateActivity(activity: Activity?) {
            // A null activity still gives the presenter a WeakReference, whose get() returns null.
            SdkManager.getInstance().inAppNotificationPresenter?.activityRef = WeakReference(activity)
        }

        /**
         * Run when the app comes to the foreground.
         */
        @JvmStatic
        fun refreshSession() {
            // Both calls only launch requests, so sync is started first but may finish after
            // refresh.
            sync()
            if (InAppRegistry.enabled) {
                refresh(SdkManager.getInstance().context)
            }
        }
    }
}
