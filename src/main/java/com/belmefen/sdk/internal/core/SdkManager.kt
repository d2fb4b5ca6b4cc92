package com.belmefen.sdk.internal.core

import android.app.Application
import android.content.Context
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.interfaces.Logger
import com.belmefen.sdk.internal.auth.ImageRepository
import com.belmefen.sdk.internal.device.DeviceTokenFetcher
import com.belmefen.sdk.internal.dispatch.EventDispatchers
import com.belmefen.sdk.internal.storage.DatabaseProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext
import java.util.concurrent.locks.ReentrantLock

/**
 * Shared state holder; the companion's instance is created on demand by helpers such as
 * DatabaseWriteHelper.
 */
public class SdkManager {
    public val deviceTokenChecker: NotificationCategoryRegistrar = NotificationCategoryRegistrar()
    public var deviceToken: SdkSettings = SdkSettings("")
    public var messageHandler: NotificationSettingsManager? = null
    public val lockObserver: NotificationIntents = NotificationIntents()
    public val dispatchers: EventDispatchers = EventDispatchers()
    public val mainScope: CoroutineScope by lazy { MainScopeFactory(this).invoke() }
    public val ioScope: CoroutineScope by lazy { IoScopeFactory(this).invoke() }
    /**
     * Capacity 0 makes a rendezvous channel, so each send waits for a receiver.
     */
    public var messageChannel: Channel<Deferred<Result<Any>>> = Channel(0)
    public var parser: NotificationTapHandler? = null
    public val databaseProvider: DatabaseProvider = DatabaseProvider()
    public val lock: ReentrantLock = ReentrantLock()
    public val dataLoader: ImageRepository = ImageRepository()
    public var currentLogger: Logger = DefaultLogger()
    public var enabled: Boolean = true
    public var job: Job? = null
    public var apiClient: InAppNotificationPresenter? = null
    public var context: Context? = null
    public var sessionState: NotificationPoster? = null
    public var networkState: ImpressionPayloads? = null
    public var parserInfo: NotificationConfig? = null

    public fun getLogger(): Logger {
        return currentLogger
    }

    /**
     * Created once on first call, with categories registered before it is cached.
     */
    public fun getPreferencesConfiguration(): NotificationConfig {
        val existing = parserInfo
        return if (existing != null) {
            existing
        } else {
            NotificationConfig().also { config ->
                deviceTokenChecker.registerCategories(config)
                parserInfo = config
            }
        }
    }

    public fun getDeviceId(): SdkSettings {
        return deviceToken
    }

    public fun hasContext(): Boolean {
        return context != null
    }

    public suspend fun executeSafely(future: DeviceTokenFetcher): Result<Any> {
        // Fails at once while anyone holds the lock instead of waiting for it.
        if (lock.isLocked) {
            return Result.failure(
                HttpError(
                    -1,
                    "Lumen Requests cannot be made while executing a listener."
                )
            )
        }

        // Checks frames 2 through 21 at most, e.g. 20 frames of a 30-deep stack.
        val stackTrace = Throwable().stackTrace
        for (index in 2 until minOf(stackTrace.size, 22)) {
            val stackTraceElement = stackTrace[index]
            try {
                val className = stackTraceElement.className
                // Splitting on "$" maps nested and lambda classes to their outer class.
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
                // An unloadable class name ends the scan, and the request then proceeds.
                break
            }
        }

        // Runs on the IO scope's context, so the caller suspends until the result arrives.
        return withContext(ioScope.coroutineContext) {
            AsyncSendLambda(this@SdkManager, future).invoke()
        }
    }

    public companion object {
        public var instance: SdkManager? = null
    }
}
