package com.belmefen.sdk

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.model.Message
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.DeviceOperation
import com.belmefen.sdk.stubs.DeviceServer
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/**
 * Starts the devices API stand-in with the shipped seed messages and the engine against it, as an
 * app would from Application.onCreate; drops the SDK's process-wide state after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected lateinit var server: DeviceServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    private var activity: ActivityController<Activity>? = null

    @Before
    fun startServerAndEngine() {
        server = DeviceServer()
        server.start(File("stubs/server/messages.json"))
        Marigold().startEngine(app, server.sdkKey("test-app-key-0001"))
    }

    @After
    fun stopServerAndEngine() {
        stopActivity()
        dropSdk()
        server.close()
    }

    /** Forgets the hub and the registered device, as a new process would; the database file stays. */
    protected fun dropSdk() {
        SdkManager.instance?.let { hub ->
            hub.job?.cancel()
            hub.ioScope.cancel()
            hub.mainScope.cancel()
        }
        SdkManager.instance = null
        DeviceRepository.instanceRef.set(DeviceRepository())
        DeviceOperation.cachedClient = null
    }

    /**
     * Starts an Activity in a process whose lifecycle runs: first creates the manifest's
     * InitializationProvider, as Android does at process start, so that ProcessLifecycleOwner follows
     * this test's Application. AppInitializer keeps what it has initialized for the whole JVM, so its
     * instance from an earlier test is dropped first.
     */
    protected fun startActivity() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.belmefen.sdk.androidx-startup")
        activity = Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * Stops that Activity and runs ProcessLifecycleOwner's delayed pause, after which the process
     * stops; so the next test's process starts from stopped.
     */
    protected fun stopActivity() {
        activity?.pause()?.stop() ?: return
        activity = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProcessLifecycleOwner.TIMEOUT_MS))
    }

    /** Runs the main looper until [condition] holds; callbacks reach the app on the main thread. */
    protected fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The device id that the stand-in gave this install, once it has registered. */
    protected fun registeredDeviceId(): String {
        waitUntil { server.deviceIds().isNotEmpty() }
        return server.deviceIds().single()
    }

    /** Captures the one answer of a handler of the public API. */
    protected open class Outcome<T> {
        @Volatile var done = false
        @Volatile var value: T? = null
        @Volatile var error: Error? = null

        fun succeed(value: T?) {
            this.value = value
            done = true
        }

        fun onFailure(error: Error) {
            this.error = error
            done = true
        }
    }

    /** Answer of Marigold and EngageBySailthru handlers, and of MessageStream's read and delete handlers. */
    protected class Answer<T> : Outcome<T>(), Marigold.MarigoldHandler<T>, MessageStream.MessagesReadHandler,
        MessageStream.MessageDeletedHandler, EngageBySailthru.TrackHandler {
        override fun onSuccess(value: T?) = succeed(value)
        override fun onSuccess() = succeed(null)
    }

    /** Answer of MessageStream's typed handlers. */
    protected class StreamAnswer<T> : Outcome<T>(), MessageStream.MessageStreamHandler<T>, MessageStream.MessagesHandler {
        override fun onSuccess(value: T) = succeed(value)
        @Suppress("UNCHECKED_CAST")
        override fun onSuccess(messages: ArrayList<Message>) = succeed(messages as T)
    }

    protected fun <O : Outcome<*>> await(outcome: O): O {
        waitUntil { outcome.done }
        return outcome
    }
}
