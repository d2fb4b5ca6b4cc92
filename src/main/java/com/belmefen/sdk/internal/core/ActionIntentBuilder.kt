/*
 * Builds the PendingIntent for one notification action when the object is constructed. The
 * action's Intent gets the notification's extras and any reply input attached. The Intent's
 * explicit component class decides whether it becomes a service, activity or broadcast
 * PendingIntent.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.internal.callbacks.PendingIntentFlags
import com.belmefen.sdk.internal.messaging.ActionWrapper

internal class ActionIntentBuilder(
    val actionWrapper: ActionWrapper,
    val context: Context,
    val notificationBundle: NotificationBundle
) {
    /**
     * Built once at construction, so every later read sees the same PendingIntent. It is null when
     * the action has no Intent, when the Intent names no component, or when the class cannot be
     * loaded.
     */
    val pendingIntent = actionWrapper.intent?.let { buildPendingIntent(it) }

    fun createPendingIntent(intentClass: Class<*>, requestCode: Int, intent: Intent): PendingIntent {
        val flags = PendingIntentFlags.addImmutableFlag(actionWrapper.flags)
        // isAssignableFrom lets subclasses match. Any other class throws IllegalArgumentException,
        // which buildPendingIntent does not catch, so it reaches the constructor's caller.
        return when {
            Service::class.java.isAssignableFrom(intentClass) -> {
                PendingIntent.getService(context, requestCode, intent, flags)
            }

            Activity::class.java.isAssignableFrom(intentClass) -> {
                PendingIntent.getActivity(context, requestCode, intent, flags)
            }

            BroadcastReceiver::class.java.isAssignableFrom(intentClass) -> {
                PendingIntent.getBroadcast(context, requestCode, intent, flags)
            }

            else -> throw IllegalArgumentException("All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class")
        }
    }

    fun buildPendingIntent(intent: Intent): PendingIntent? {
        // This changes the caller's Intent in place.
        intent.putExtras(notificationBundle.bundle)
        // Reply results are attached only when both the action's RemoteInput and the bundle's
        // remoteInputBundle are non-null.
        actionWrapper.remoteInput?.let { remoteInput ->
            notificationBundle.remoteInputBundle?.let {
                RemoteInput.addResultsToIntent(arrayOf(remoteInput), intent, it)
            }
        }

        // Only explicit Intents carry a class name, so implicit ones skip straight to the null
        // return.
        intent.component?.className?.let { className ->
            try {
                val intentClass = Class.forName(className)
                return createPendingIntent(intentClass, notificationBundle.generateAndroidNotificationID(), intent)
            } catch (error: ClassNotFoundException) {
                // The ClassNotFoundException is logged and not rethrown, so the method returns
                // null.
                SdkAccess.getLogger().e("c", "Cannot build PendingIntent for Action " +
                        "\"${actionWrapper.label}\" in category \"${actionWrapper.key}\":\n${error.message}")
            }
        }
        return null
    }
}
