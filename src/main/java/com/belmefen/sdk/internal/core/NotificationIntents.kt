package com.belmefen.sdk.internal.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.internal.callbacks.AppInfoProvider

object NotificationIntents {
    /**
     * Creates an Intent for the specified notificationBundle and action, addressed to
     * this app's package. The bundle's extras are attached to the Intent.
     *
     * @param context A valid Context object.
     * @param notificationBundle The [NotificationBundle] instance.
     * @param action The action to be performed.
     *
     * @return Newly created Intent.
     */
    fun createActionIntent(
        context: Context,
        notificationBundle: NotificationBundle,
        action: String,
    ): Intent {
        val intent = Intent()
        intent.action = action
        // The action is implicit, but delivery is limited to this app's package.
        intent.`package` = context.packageName

        // Patch the message id if the payload's bundle has no MESSAGE_ID
        val messageId = notificationBundle.messageIdFromPayload
        // An existing MESSAGE_ID wins. The patch writes into the bundle itself, so it persists
        // beyond this intent.
        if (messageId != null && !notificationBundle.bundle.containsKey("com.belmefen.sdk.MESSAGE_ID")) {
            notificationBundle.bundle.putString("com.belmefen.sdk.MESSAGE_ID", messageId)
        }
        intent.putExtras(notificationBundle.bundle)
        return intent
    }

    /**
     * Creates a generic Intent for the application. This Intent is constructed only
     * from the package name and dispatches to the Launcher Activity.
     */
    fun createLaunchIntent(
        context: Context,
        extra: Bundle,
    ): Intent? {
        val packageManager = context.packageManager
        // Returns null when the package info or a launcher activity is unavailable.
        val packageName = AppInfoProvider.getPackageInfo(context)?.packageName
        val launchIntent =
            packageName?.let { name ->
                packageManager.getLaunchIntentForPackage(name)?.apply {
                    // SINGLE_TOP with CLEAR_TOP reuses an existing launcher instance and clears
                    // activities above it. NEW_TASK allows starting from a non-activity context.
                    val flags =
                        (
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                    addFlags(flags)
                    putExtras(extra)
                }
            }

        return launchIntent
    }
}
