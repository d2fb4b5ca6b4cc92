package com.belmefen.sdk.example

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import com.belmefen.sdk.flutter.MarigoldMobileFlutterSDKPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The Flutter host's part: attaches the plugin to an engine's messenger and an Activity, then sends
 * each call of the file named by the system property "calls" (one JSON object a line: "channel",
 * "method", "arguments") and prints each reply. Run it with
 * `mvn test -Dtest=ExampleHost -Dcalls=example/calls.jsonl`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHost {

    @Test
    fun sendCalls() {
        val calls = File(checkNotNull(System.getProperty("calls")) { "Name the calls file: -Dcalls=example/calls.jsonl" })
        // Android creates the manifest's providers, and with them the process lifecycle, when the
        // process starts; Robolectric does not, so the host does it before starting its Activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.belmefen.sdk.androidx-startup")
        val messenger = attachPlugin()
        try {
            calls.readLines().filter { it.isNotBlank() }.forEach { line ->
                val call = JSONObject(line)
                val channel = call.getString("channel")
                val method = call.getString("method")
                val arguments = fromJson(call.opt("arguments"))
                println("-> $channel $method ${toJson(arguments)}")
                println("<- ${send(messenger, channel, MethodCall(method, arguments))}")
            }
        } finally {
            (RuntimeEnvironment.getApplication() as ExampleApplication).server.close()
        }
    }

    companion object {
        /** Attaches the plugin as the host does: to the engine's messenger, then to an Activity. */
        fun attachPlugin(): BinaryMessenger {
            val messenger = BinaryMessenger()
            val plugin = MarigoldMobileFlutterSDKPlugin()
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
            plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
            return messenger
        }

        /** Sends one call and runs the main looper until it is answered, or until the timeout. */
        fun send(messenger: BinaryMessenger, channel: String, call: MethodCall, timeoutMs: Long = 30_000): Reply {
            val reply = Reply()
            messenger.send(channel, call, reply)
            val end = System.currentTimeMillis() + timeoutMs
            while (!reply.answered && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            return reply
        }

        /** JSON text of a value handed over a channel (maps, lists, strings, numbers, booleans, null). */
        fun toJson(value: Any?): String {
            val json = JSONObject.wrap(value)
            return (if (json is String) JSONObject.quote(json) else json.toString()).replace("\\/", "/")
        }

        /** JSON as Flutter's codec hands it to a plugin: objects as maps, arrays as lists. */
        fun fromJson(json: Any?): Any? = when (json) {
            is JSONObject -> json.keys().asSequence().associateWithTo(HashMap()) { fromJson(json.get(it)) }
            is JSONArray -> (0 until json.length()).mapTo(ArrayList()) { fromJson(json.get(it)) }
            JSONObject.NULL -> null
            else -> json
        }
    }

    /** The answer of one call, as text: "success <value>", "error <code>: <message>" or "not implemented". */
    class Reply : MethodChannel.Result {
        @Volatile var answered = false
        @Volatile var value: Any? = null
        @Volatile var errorCode: String? = null
        @Volatile var errorMessage: String? = null
        @Volatile var notImplemented = false

        override fun success(result: Any?) {
            value = result
            answered = true
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            answered = true
        }

        override fun notImplemented() {
            notImplemented = true
            answered = true
        }

        override fun toString() = when {
            !answered -> "no reply in time"
            notImplemented -> "not implemented"
            errorCode != null -> "error $errorCode: $errorMessage"
            else -> "success ${toJson(value)}"
        }
    }
}
