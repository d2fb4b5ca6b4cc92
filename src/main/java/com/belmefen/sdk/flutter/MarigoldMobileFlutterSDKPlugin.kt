/*
 * Plugin entry point that opens three method channels on the engine's binary messenger and routes
 * each channel to its own handler. The handlers are created once with the plugin and outlive
 * activity changes, so the plugin passes the current Activity into the two handlers that need one.
 * It clears that reference whenever the activity detaches, including for configuration changes.
 * The sailthru handler never receives an activity.
 */
package com.belmefen.sdk.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel

class MarigoldMobileFlutterSDKPlugin : FlutterPlugin, ActivityAware{
    private val marigoldMethodCallHandler = MarigoldMethodCallHandler()
    private val messageStreamMethodCallHandler = MessageStreamMethodCallHandler()
    private val sailthruMethodCallHandler = SailthruMethodCallHandler()

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // Each name has to match the channel name used on the Dart side, because messages are
        // routed by this string.
        val marigoldChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "marigold_mobile_flutter_sdk_marigold")
        val messageStreamChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "marigold_mobile_flutter_sdk_message_stream")
        val sailthruChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "marigold_mobile_flutter_sdk_sailthru")

        marigoldChannel.setMethodCallHandler(marigoldMethodCallHandler)
        messageStreamChannel.setMethodCallHandler(messageStreamMethodCallHandler)
        sailthruChannel.setMethodCallHandler(sailthruMethodCallHandler)
    }

    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // do nothing
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        marigoldMethodCallHandler.activity = activityPluginBinding.activity
        messageStreamMethodCallHandler.activity = activityPluginBinding.activity
    }

    /**
     * Cleared so that a destroyed activity is not used to request permissions or to start the
     * message screen before the handlers are reattached.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        marigoldMethodCallHandler.activity = null
        messageStreamMethodCallHandler.activity = null
    }

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        marigoldMethodCallHandler.activity = activityPluginBinding.activity
        messageStreamMethodCallHandler.activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivity() {
        marigoldMethodCallHandler.activity = null
        messageStreamMethodCallHandler.activity = null
    }
}
