package com.belmefen.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import com.belmefen.sdk.enums.NotificationPermissionRequestResult
import com.belmefen.sdk.interfaces.Logger
import com.belmefen.sdk.interfaces.NotificationActionTappedListener
import com.belmefen.sdk.interfaces.NotificationReceivedListener
import com.belmefen.sdk.interfaces.NotificationTappedListener
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.callbacks.fromBase64
import com.belmefen.sdk.internal.core.ActionTapLauncher
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.internal.core.ChannelLoopCoroutine
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.ImpressionPayloads
import com.belmefen.sdk.internal.core.InAppNotificationPresenter
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.internal.core.IntegrationType
import com.belmefen.sdk.internal.core.LocalStore
import com.belmefen.sdk.internal.core.NotificationPoster
import com.belmefen.sdk.internal.core.NotificationSettingsManager
import com.belmefen.sdk.internal.core.NotificationTapHandler
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.core.SdkSettings
import com.belmefen.sdk.internal.core.SessionLifecycleObserver
import com.belmefen.sdk.internal.core.VersionChecks
import com.belmefen.sdk.internal.device.GeoIpTrackingSync
import com.belmefen.sdk.internal.device.LocationUploader
import com.belmefen.sdk.internal.device.PlainRequest
import com.belmefen.sdk.internal.device.PushTokenSync
import com.belmefen.sdk.internal.device.WrapperInfoSender
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.messaging.TokenRefreshListener
import java.util.Date
import java.util.UUID
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The public API for the Marigold SDK.  This contains all the methods you need to enable push/in-app for Android.
 *
 * To start with, you'll call **startEngine()** in your Application's **onCreate()** method to start the SDK.
 *
 * **IMPORTANT: Starting the engine in Application's onCreate() ensures that Marigold's in-app message handling is in place before any activities are launched.**
 *
 * After starting the engine, you can set the notification config using **setNotificationConfig**.
 *
 * Finally, you can get the device's ID using **getDeviceId**.
 */
class Marigold {

    /**
     * The action strings and the request code below are matched by app code, so changing their
     * values breaks existing receivers and permission result checks.
     */
    companion object {

        /**
         * Indicates that a push notification was tapped by the user.
         *
         * This action can have any number of event listeners; `addNotificationTappedListener` can be used to add them.
         *
         */
        const val ACTION_NOTIFICATION_TAPPED = "com.belmefen.sdk.NOTIFICATION_TAPPED"

        /**
         * Indicates that a push notification action was tapped by the user.
         *
         * This action can have any number of event listeners; `addNotificationActionTappedListener` can be used to add them.
         *
         */
        const val ACTION_NOTIFICATION_ACTION_TAPPED = "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED"

        @Deprecated(message = "Receiving unread count updates with LocalBroadcastManager is deprecated - use [MessageStream.unreadMessageCountFlow] or [MessageStream.addUnreadMessageCountListener]")
        const val ACTION_MESSAGE_COUNT_UPDATE = "com.belmefen.sdk.MESSAGE_COUNT_UPDATE"

        @Deprecated(message = "Receiving message read with LocalBroadcastManager is deprecated - use [MessageStream.messageReadFlow] or [MessageStream.addMessageReadListener]")
        const val ACTION_MESSAGE_READ = "com.belmefen.sdk.MESSAGE_READ"

        /**
         * The default request code used with requestNotificationPermission. Use this value
         * in your onRequestPermissionsResult to check whether Marigold requested the permission.
         */
        const val DEFAULT_NOTIFICATION_PERMISSION_REQUEST_CODE = 1

        /**
         * The device repository instance.
         */
        private val device: DeviceRepository
            get() {
                // The repository is looked up on each access, not cached in this object.
                return DeviceRepository.getInstance()
            }

        /**
         * Provide a simplified description of the device and OS
         */
        private fun debugInfo(): String {
            // runBlocking blocks the calling thread until the device description is fetched.
            return runBlocking { deviceInfo() }
        }

        /**
         * Set the wrapper name and version details
         */
        @JvmStatic private fun setWrapper(name: String, version: String) {
            // There is no success callback; failures only go to the wrapper error logger.
            RequestLauncher.launch(SdkManager.getInstance().ioScope,
                    "set_wrapper_details", WrapperInfoSender(name, version), null, WrapperDetailsErrorLogger.instance)
        }
    }

    /**
     * Method to add a listener that fires after the SDK has processed a notification action tap
     *
     * IMPORTANT: This should only be called from your [Application.onCreate] implementation
     * after [Marigold.startEngine] is called.
     *
     * @param listener The listener to use
     */
    fun addNotificationActionTappedListener(listener: NotificationActionTappedListener) {
        // Throws if the settings object does not exist yet, which is the case until startEngine()
        // has run.
        val tapHandler = SdkManager.getInstance().tapHandler ?: throw IllegalStateException("addNotificationActionTappedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        tapHandler.actionTappedListeners.add(listener)
    }

    /**
     * Register a listener for received notifications.  This should only be called
     * from your Application's onCreate method so it runs before your custom Activity.
     *
     * IMPORTANT: This should only be called from your [Application.onCreate] implementation
     * after [Marigold.startEngine] is called.
     *
     * @param listener The listener to use
     */
    fun addNotificationReceivedListener(listener: NotificationReceivedListener) {
        // Listeners registered here are called for every incoming message, in registration order,
        // from handleNotification().
        val notificationPoster = SdkManager.getInstance().notificationPoster ?: throw IllegalStateException("addNotificationReceivedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        notificationPoster.addReceivedListener(listener)
    }

    /**
     * Register a listener for tapped notifications.  This should only be called
     * from your Application's onCreate method so it runs before your custom Activity.
     *
     * IMPORTANT: This should only be called from your [Application.onCreate] implementation
     * after [Marigold.startEngine] is called.
     *
     * @param listener The listener to use
     */
    fun addNotificationTappedListener(listener: NotificationTappedListener) {
        val tapHandler = SdkManager.getInstance().tapHandler ?: throw IllegalStateException("addNotificationTappedListener() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        tapHandler.addTappedListener(listener)
    }

    /**
     * Requests the device ID for the current installation and passes the result to the handler.
     *
     */
    fun getDeviceId(handler: MarigoldHandler<String>?) {
        SdkManager.getInstance().context ?: throw IllegalStateException("getDeviceId() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        // The handler is called on the main scope, so it may update UI directly; a null handler
        // means the ID is requested and the result discarded.
        RequestLauncher.launch(SdkManager.getInstance().mainScope, "get_device_id",
                PlainRequest(), DeviceIdResultBridge(handler), HandlerErrorForwarder(handler))
    }

    /**
     * Processes the notification that's received by your Firebase Messaging Service implementation.
     *
     * **YOU MUST CALL THIS METHOD** in your Firebase Messaging Service's onMessageReceived method.
     *
     *
     * @param remoteMessage   the RemoteMessage object passed in to onMessageReceived
     */
    fun handleNotification(remoteMessage: RemoteMessage) {
        // Before startEngine() there is no notification poster, so this throws; a missing context after
        // that point only makes the call return without handling the message.
        val notificationPoster = SdkManager.getInstance().notificationPoster ?: throw IllegalStateException("handleNotification() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        val context = SdkManager.getInstance().context ?: return
        val data = remoteMessage.data
        if (data.isEmpty()) {
            return // it's not marigold if no data was sent
        }
        val extender = NotificationExtender()
        val notificationBundle = NotificationBundle(remoteMessage)

        val bundle = notificationBundle.bundle
        // Listeners run while the SDK lock is held, so they must not block for long or call back
        // into code that waits on this lock from another thread.
        SdkManager.getInstance().lock.withLock {
            // tryEmit does not suspend, so this never blocks the messaging thread; if the flow
            // cannot accept the pair, it is not delivered to collectors.
            notificationPoster.events.tryEmit(Pair(context, bundle))
            for (listener in notificationPoster.receivedListeners) {
                listener.onNotificationReceived(context, bundle)
            }
        }

        // if it's a deep link notification, we'll always show it
        if (notificationBundle.isDeepLinkNotification) {
            NotificationPoster.show(context, notificationBundle, extender)
            return
        }

        val silencer = NotificationPoster.getNotificationConfig().silencer
        val silent = if (silencer == null) {
            false
        } else {
            // The silencer is consulted under the same lock as the received listeners, so it never
            // runs at the same time as them.
            SdkManager.getInstance().lock.withLock {
                silencer.isSilent(context, bundle)
            }
        }

        if (!silent) {
            NotificationPoster.show(context, notificationBundle, extender)
        }

        // The message ID is emitted whether or not the notification was silenced; with no ID in
        // the payload nothing is emitted.
        val messageId = notificationBundle.messageIdFromPayload
        messageId?.let {
            SdkManager.getInstance().inAppNotificationPresenter?.notificationFlow?.tryEmit(messageId)
        }

    }

    /**
     * Logs a registration event
     *
     * @param userId The Sailthru profile ID
     *
     */
    fun logRegistrationEvent(userId: String?) {
        val sdkManager = SdkManager.getInstance()
        // The ID and timestamp are taken at call time, so the event records when it was logged,
        // not when it is sent.
        val event = RegistrationEvent(UUID.randomUUID(), Date(), userId)
        sdkManager.ioScope.launch(CoroutineName("log_registration_event")) {
            // offerInOrder keeps events in submission order even though each call launches its own
            // coroutine.
            sdkManager.offerInOrder(event)
        }
    }


    /**
     * Optional helper method to request push notification permissions.
     *
     * If app is running on Android Tiramisu or later versions then this
     * method will request Notification permission, otherwise will return
     * a PERMISSION_NOT_REQUIRED result.
     *
     * @param activity the activity used to check and request the permission
     * @param isRationaleActivity pass true when the rationale has already been shown;
     *                            the permission is then requested without checking
     *                            whether a rationale should be shown.
     * @param requestCode optional override for DEFAULT_NOTIFICATION_PERMISSION_REQUEST_CODE
     *
     * @return NotificationPermissionRequestResult
     */
    @JvmOverloads
    fun requestNotificationPermission(activity: Activity, isRationaleActivity: Boolean = false, requestCode: Int = DEFAULT_NOTIFICATION_PERMISSION_REQUEST_CODE): NotificationPermissionRequestResult {
        val result: NotificationPermissionRequestResult
        // Below Android 13 no runtime permission exists for posting notifications, so
        // PERMISSION_NOT_REQUIRED is returned without touching the activity.
        if (VersionChecks.isSdkAtLeastTiramisu()) {
            // POST_NOTIFICATIONS is only available if running Android 13 (Tiramisu) or later
            val permissionResult = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.POST_NOTIFICATIONS)
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                result = NotificationPermissionRequestResult.PERMISSION_ALREADY_GRANTED
            } else {
                // When the caller has already shown a rationale, the rationale check is skipped
                // and the permission is requested straight away.
                if (!isRationaleActivity && activity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) {
                    result = NotificationPermissionRequestResult.PERMISSION_RATIONALE_REQUIRED
                } else {

                    activity.requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), requestCode)
                    result = NotificationPermissionRequestResult.PERMISSION_REQUESTED
                }
            }
        } else {
            result = NotificationPermissionRequestResult.PERMISSION_NOT_REQUIRED
        }

        return result
    }

    /**
     * Use to set the device token. Use this method in cases where you've received a token
     * through a mechanism other than [FirebaseMessagingService.onNewToken]
     */
    fun setDeviceToken(token: String?) {
        // Without a context the token is dropped after a debug log, not queued for later.
        if (!SdkManager.getInstance().hasContext()) {
            SdkManager.getInstance().logger.d("Marigold", "SDK must be started before setting token")
            return
        }
        SdkManager.getInstance().ioScope.launch(CoroutineName("set_token")) {
            // The token request is retried, and TokenRefreshListener receives its result.
            RequestLauncher.launchRetrying(this, PushTokenSync(token), TokenRefreshListener)
        }
    }

    /**
     * Uploads the provided location to Marigold
     *
     * @param location to update
     *
     */
    fun updateLocation(location: Location) {
        // No success or error callbacks are passed, so the caller is not told whether the upload
        // worked.
        RequestLauncher.launch(SdkManager.getInstance().ioScope,
                "post_location", LocationUploader(location), null, null)
    }

    /**
     * Sets the default value of Geo IP Tracking.
     *
     * @param enabledGeoIp to set as default
     *
     */
    fun setGeoIpTrackingDefault(enabledGeoIp: Boolean) {
        SdkManager.getInstance().geoIpTrackingEnabled = enabledGeoIp
    }

    /**
     * Enables or disables Geo IP Tracking, notifying the handler on completion.
     *
     * @param enabledGeoIp if Geo IP Tracking is enabled or disabled
     *
     */
    @JvmOverloads
    fun setGeoIpTrackingEnabled(enabledGeoIp: Boolean,
                                handler: MarigoldHandler<Void?>? = null) {
        // The result is delivered on the main scope; with a null handler, success and failure are
        // ignored.
        RequestLauncher.launch(SdkManager.getInstance().mainScope,
                "set_geo_ip", GeoIpTrackingSync(enabledGeoIp),
                UnitReadyBridge(handler), HandlerErrorRelay(handler))
    }

    /**
     * Enables or disables the In-App Notification API.
     *
     * @param enabled true if InApp notifications are desired
     */
    fun setInAppNotificationsEnabled(enabled: Boolean) {
        val previouslyEnabled = InAppRegistry.enabled
        InAppRegistry.enabled = enabled
        // Only a change from disabled to enabled triggers a refresh, and only once startEngine()
        // has created the message handler; before that, the flag is just stored.
        if (!previouslyEnabled && enabled) {
            if (SdkManager.getInstance().messageHandler != null) { // in app was already started, so we need to sync state
                NotificationSettingsManager.refresh(SdkManager.getInstance().context)
            }
        }
    }

    /**
     * Set the logger to use for the SDK operations.
     */
    fun setLogger(logger: Logger) {
        SdkManager.getInstance().logger = logger
    }

    /**
     * Sets the notification config.
     *
     * @param notificationConfig The notification config to use
     */
    fun setNotificationConfig(notificationConfig: NotificationConfig) {
        SdkManager.getInstance().apply {
            // The configurator is applied before the config is stored, so anything reading the
            // stored config sees it only after configuration.
            notificationConfig?.also { configurator.configure(it) }
            this.notificationConfig = notificationConfig
        }
    }

    /**
     * This MUST be called from Application.onCreate()
     * for in-app messaging, badge counts, and other in-app behaviors to work properly.
     *
     * @param context     Any app context. Usually either the application context or an activity context in your app.
     * @param appKey     You can pass the full SDK key here or the key value itself
     *
     * @throws IllegalArgumentException if the SDK key cannot be decoded or is missing data
     */
    fun startEngine(context: Context, appKey: String) {
        val sdkSettings = SdkSettings(appKey)
        when {
            // A key with the "sdkKey:" prefix holds Base64-encoded JSON; anything else is taken as
            // the bare key value, and the default settings from SdkSettings(appKey) are kept.
            appKey.startsWith("sdkKey:") -> {

                val encodedKey = appKey.removePrefix("sdkKey:")
                val keyJson = encodedKey.fromBase64()
                if (keyJson == null) {
                    throw IllegalArgumentException("Error decoding SDK key")
                } else {
                    val key = keyJson.optString("key")
                    when {
                        // A decoded key needs a non-empty "key" field; "integration_type" and
                        // "url" are optional and are applied only when present.
                        key.isNotEmpty() -> {
                            sdkSettings.key = key
                            if (keyJson.has("integration_type")) {
                                // Unknown integration types fall back to SAILTHRU, as do
                                // "sailthru" and "carnival".
                                sdkSettings.provider = when (keyJson.optString("integration_type")) {
                                    "sailthru", "carnival" -> IntegrationType.SAILTHRU
                                    "shared_service" -> IntegrationType.SHARED_SERVICE
                                    else -> IntegrationType.SAILTHRU
                                }
                            }
                            if (keyJson.has("url")) {
                                sdkSettings.baseUrl = keyJson.optString("url")
                            }
                        }
                        else -> throw IllegalArgumentException("SDK key missing data")
                    }
                }
            }
            else -> {// just the key value
                sdkSettings.key = appKey
            }
        }
        val baseUrl = sdkSettings.baseUrl
        // The base URL, trimmed as it is stored, is compared with the one already in use; when it
        // differs and an SDK instance exists, that instance is cleaned up so no state from the
        // previous endpoint carries over.
        if (!ApiEndpoints.baseUrl.equals(baseUrl.removeSuffix("/"), ignoreCase = true) && SdkManager.hasInstance()) {
            SdkManager.getInstance().cleanup()
        }
        val trimmedBaseUrl = if (baseUrl.endsWith("/")) baseUrl.substring(0, baseUrl.count() - 1) else baseUrl

        ApiEndpoints.baseUrl = trimmedBaseUrl
        val application = context.applicationContext
        SdkManager.getInstance().apply {
            this.sdkSettings = sdkSettings
            this.context = application.applicationContext
            // The message handler, notification poster and tap handler are reused when present, so
            // listeners added before a repeated startEngine() call stay registered; the in-app
            // presenter and impression payloads are replaced on every call.
            this.messageHandler = this.messageHandler ?: NotificationSettingsManager()
            this.inAppNotificationPresenter = InAppNotificationPresenter()
            this.impressionPayloads = ImpressionPayloads()
            this.notificationPoster = this.notificationPoster ?: NotificationPoster()
            this.tapHandler = this.tapHandler ?: NotificationTapHandler(application.applicationContext)

            this.messageHandler?.apply {
                localStore = LocalStore()
                SessionLifecycleObserver.sessionTracker = this@apply
                SdkManager.getInstance().ioScope.launch {
                    ActionTapLauncher(this@apply).launchCollectors()
                }
            }

            // channel
            job = SdkManager.getInstance().ioScope.launch(CoroutineName("st_sdk_channel")
            ) {
                ChannelLoopCoroutine(this@apply)(this)
            }

            // in app stuff
            val initApp = context.applicationContext as Application
            // The message handler receives activity lifecycle callbacks, which in-app handling
            // relies on; this is why startEngine() must run before any activity starts.
            // Unregistered first, so a repeated startEngine() leaves the reused handler registered once.
            this?.messageHandler?.let {
                initApp.unregisterActivityLifecycleCallbacks(it)
                initApp.registerActivityLifecycleCallbacks(it)
            }
            ProcessLifecycleOwner.get().lifecycle.addObserver(SessionLifecycleObserver)
        }
    }

    /**
     * Method for signaling for the notification display settings to be synced with the Marigold
     * account.
     *
     */
    fun syncNotificationSettings() {
        SdkManager.getInstance().messageHandler ?: throw IllegalStateException("syncNotificationSettings() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")
        NotificationSettingsManager.sync()
    }

    /**
     * onSuccess may receive null, for example when the result type is Void.
     */
    interface MarigoldHandler<T> {
        fun onSuccess(value: T?)
        fun onFailure(error: Error)
    }
}
