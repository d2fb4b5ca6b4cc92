/*
 * Holds the SDK's shared runtime state behind a lazily created singleton. executeSafely rejects
 * requests made while lock is held or from an Application onCreate frame. It then hands the
 * operation to AsyncSendLambda, whose lazy deferred travels through the rendezvous messageChannel
 * to the loop kept in job. Custom and session events are launched fire-and-forget on ioScope,
 * while registration events run in the caller's coroutine. cleanup cancels that loop and resets
 * the cached client and device state.
 */
package com.belmefen.sdk.internal.core

import android.app.Application
import android.content.Context
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.interfaces.Logger
import com.belmefen.sdk.internal.auth.ImageRepository
import com.belmefen.sdk.internal.device.DeviceOperation
import com.belmefen.sdk.internal.dispatch.EventDispatchers
import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.internal.event.RegistrationEvent
import com.belmefen.sdk.internal.event.SessionEvent
import com.belmefen.sdk.internal.persistence.DatabaseProvider
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.locks.ReentrantLock

internal class SdkManager {
    public val configurator: NotificationCategoryRegistrar = NotificationCategoryRegistrar()
    public var sdkSettings: SdkSettings = SdkSettings("")
    public var messageHandler: NotificationSettingsManager? = null
    public val notificationIntents: NotificationIntents = NotificationIntents
    public val dispatchers: EventDispatchers = EventDispatchers()
    /**
     * Both scopes are built on first access, not when the manager is created.
     */
    public val mainScope: CoroutineScope by lazy { MainScopeFactory(this).invoke() }
    public val ioScope: CoroutineScope by lazy { IoScopeFactory(this).invoke() }
    /**
     * With no buffer, a sender suspends until the loop receives, so requests wait rather than
     * queue while no loop is running.
     */
    public var messageChannel: Channel<Deferred<Result<*>>> = Channel(Channel.RENDEZVOUS)
    public var tapHandler: NotificationTapHandler? = null
    public val databaseProvider: DatabaseProvider = DatabaseProvider()
    /**
     * Only its isLocked state is read here; while any thread holds it, executeSafely fails at
     * once.
     */
    public val lock: ReentrantLock = ReentrantLock()
    public val imageRepository: ImageRepository = ImageRepository()
    public var logger: Logger = LogcatLogger()
    public var geoIpTrackingEnabled: Boolean = true
    public var job: Job? = null
    public var inAppNotificationPresenter: InAppNotificationPresenter? = null
    public var context: Context? = null
    public var notificationPoster: NotificationPoster? = null
    public var impressionPayloads: ImpressionPayloads? = null
    /**
     * Renames the getter for Java, avoiding a clash with getNotificationConfig;
     * peekNotificationConfig returns null instead of building a config.
     */
    @get:JvmName("peekNotificationConfig")
    public var notificationConfig: NotificationConfig? = null

    /**
     * The first call builds a config, lets configurator fill it, and caches it; later calls return
     * that same object.
     */
    public fun getNotificationConfig(): NotificationConfig {
        val existing = notificationConfig
        return if (existing != null) {
            existing
        } else {
            NotificationConfig().also { config ->
                configurator.configure(config)
                notificationConfig = config
            }
        }
    }

    public fun hasContext(): Boolean {
        return context != null
    }

    public suspend fun <T> executeSafely(future: DeviceOperation<T>): Result<T> {
        if (lock.isLocked) {
            return Result.failure(
                HttpError(
                    -1,
                    "Lumen Requests cannot be made while executing a listener."
                )
            )
        }

        // Scans frames 2 through 21, or fewer on a short stack: with 10 frames, indices 2 to 9.
        val stackTrace = Throwable().stackTrace
        for (index in 2 until minOf(stackTrace.size, 22)) {
            val stackTraceElement = stackTrace[index]
            try {
                val className = stackTraceElement.className
                // Loads the class named before the first $, so com.x.App$onCreate$1 becomes
                // com.x.App. The frame matches when that class is an Application and either the
                // method name or the class name involves onCreate.
                if (Application::class.java.isAssignableFrom(
                        Class.forName(className.split("$").first())
                    ) &&
                    (stackTraceElement.methodName == "onCreate" || className.contains("onCreate"))
                ) {
                    return Result.failure(
                        HttpError(
                            -1,
                            "Lumen Device updates cannot be made during Application#onCreate()."
                        )
                    )
                }
            } catch (_: ClassNotFoundException) {
                // A class that can't be loaded ends the whole scan, not just that frame.
                break
            }
        }

        return withContext(ioScope.coroutineContext) {
            AsyncSendLambda(this@SdkManager, future).invoke()
        }
    }

    /**
     * Hands the registration event to the message handler; called from a coroutine.
     */
    public suspend fun offerInOrder(event: RegistrationEvent) {
        DispatchRegistrationEventLambda(this, event).invoke()
    }

    /**
     * The caller returns before the handler runs, and failures surface in ioScope, not here.
     */
    public fun dispatchEvent(event: CustomEvent) {
        ioScope.launch(CoroutineName("dispatch_event")) {
            DispatchCustomEventLambda(this@SdkManager, event).invoke()
        }
    }

    public suspend fun dispatchIfConfigured(event: SessionEvent) {
        DispatchSessionEventLambda(this, event).invoke()
    }

    public fun logSessionEvent(event: SessionEvent) {
        ioScope.launch(CoroutineName("log_session_event")) {
            dispatchIfConfigured(event)
        }
    }

    /**
     * Drops the state bound to the previous endpoint: the channel loop (startEngine starts a new
     * one, which takes over requests still waiting on messageChannel), the cached API client and
     * the registered device.
     */
    public fun cleanup() {
        job?.cancel()
        DeviceOperation.cachedClient = null
        DeviceRepository.getInstance().initialized.set(false)
    }

    public companion object {
        /**
         * Java callers use peekInstance to read the instance without creating one.
         */
        @get:JvmName("peekInstance")
        public var instance: SdkManager? = null

        /**
         * Synchronized on the companion, so concurrent first calls through here create one manager
         * that later calls reuse.
         */
        @JvmStatic
        @Synchronized
        public fun getInstance(): SdkManager {
            if (instance == null) {
                instance = SdkManager()
            }
            return instance!!
        }

        public fun hasInstance(): Boolean {
            return instance != null
        }
    }
}
