/*
 * Answers calls on the marigold method channel by switching on the method name, reading the
 * arguments, calling one Marigold instance and then completing the Flutter result. Most calls
 * report success as soon as the SDK call returns, while getDeviceID completes the result later
 * from the SDK callback. A missing argument is reported through result.error with a
 * feature-specific code from MarigoldErrors. The activity field is set and cleared by the plugin's
 * activity lifecycle callbacks and is only read when asking for notification permission.
 */
package com.belmefen.sdk.flutter

import android.app.Activity
import android.location.Location
import com.belmefen.sdk.Marigold
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException

class MarigoldMethodCallHandler : MethodChannel.MethodCallHandler {
    /**
     * Created once per handler, and the plugin creates a single handler, so every call on this
     * channel goes through the same Marigold instance.
     */
    private val marigold: Marigold = Marigold()
    /**
     * Null while no activity is attached.
     */
    var activity: Activity? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "registerForPushNotifications" -> requestNotificationPermission().also {
                    // Success is sent even when no activity is attached, because
                    // requestNotificationPermission then skips the request without raising an
                    // error.
                    result.success(null)
                }
                "setInAppNotificationsEnabled" -> call.arguments<Boolean>()
                    ?.let { enabled ->
                        marigold.setInAppNotificationsEnabled(enabled)
                        result.success(null)
                    } ?: result.error(
                    MarigoldErrors.ERROR_CODE_IN_APP_NOTIFICATIONS,
                    "Enabled value missing",
                    null
                )
                "getDeviceID" -> getDeviceID(result)
                "updateLocation" -> call.argument<Double>("lat")
                    ?.let { lat ->
                        call.argument<Double>("lon")
                            ?.let { lon ->
                                updateLocation(lat, lon)
                                // The error right after this block is reached only when lon is
                                // missing, since result.success returns Unit and keeps the let
                                // chain non-null; a missing lat falls through to the outer
                                // latitude error instead.
                                result.success(null)
                            } ?: result.error(
                            MarigoldErrors.ERROR_CODE_LOCATION,
                            "Longitude must be provided as a non-null double",
                            null
                        )
                    } ?: result.error(
                    MarigoldErrors.ERROR_CODE_LOCATION,
                    "Latitude must be provided as a non-null double",
                    null
                )
                "logRegistrationEvent" -> logRegistrationEvent(call.arguments())
                    .also {
                        result.success(null)
                    }
                "setCrashHandlersEnabled" -> result.success(null) // No-op
                "setGeoIPTrackingEnabled" -> call.arguments<Boolean>()
                    ?.let { enabled ->
                        marigold.setGeoIpTrackingEnabled(enabled)
                        result.success(null)
                    } ?: result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    "Enabled value missing",
                    null
                )
                "syncNotificationSettings" -> marigold.syncNotificationSettings()
                    .also {
                        result.success(null)
                    }
                else -> result.notImplemented()
            }
        } catch (e: JSONException) {
            // Only JSONException is turned into a channel error here, with the exception's simple
            // class name as the code; any other exception thrown by a branch propagates out of
            // onMethodCall.
            result.error(e.javaClass.simpleName, e.localizedMessage, e)
            return
        }
    }

    private fun logRegistrationEvent(userId: String?) {
        marigold.logRegistrationEvent(userId)
    }

    private fun updateLocation(lat: Double, lon: Double) {
        // The provider string only labels the Location; latitude and longitude are the only fields
        // set before it is handed to the SDK.
        val location = Location("Flutter")
        location.latitude = lat
        location.longitude = lon
        marigold.updateLocation(location)
    }

    private fun getDeviceID(result: MethodChannel.Result) {
        marigold
            .getDeviceId(object : Marigold.MarigoldHandler<String> {
                override fun onSuccess(data: String?) {
                    result.success(data)
                }

                // The SDK error's message becomes the channel error message, and no details object
                // is sent.
                override fun onFailure(error: Error) {
                    result.error(
                        MarigoldErrors.ERROR_CODE_DEVICE,
                        error.message,
                        null
                    )
                }
            })
    }

    private fun requestNotificationPermission() {
        activity?.let {
            marigold.requestNotificationPermission(it)
        }
    }
}
