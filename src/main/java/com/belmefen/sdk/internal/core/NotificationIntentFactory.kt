/*
 * Builds the PendingIntents a notification uses for a tap on its body and for taps on its action
 * buttons. createTapIntent and createActionTapIntent pick the route. Before Android S they always
 * return a broadcast. On S and later they first build the content or action intent, and when that
 * would open an Activity they return a trampoline to NotificationActivity from
 * createActivityIntent instead. createContentIntent and createActionIntent decide what finally
 * opens, and createComponentIntent turns an explicit component intent into the matching Activity,
 * Service or broadcast PendingIntent.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.TaskStackBuilder
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.internal.NotificationActivity
import com.belmefen.sdk.internal.callbacks.NotificationActionResolver
import com.belmefen.sdk.internal.callbacks.PendingIntentFlags
import com.belmefen.sdk.internal.messaging.ActionWrapper
import com.belmefen.sdk.model.ActionTapped

internal class NotificationIntentFactory(
    private val context: Context,
    private val notificationConfig: NotificationConfig
) {
    /**
     * Read once when the factory is built; every launch and action intent below comes from this
     * helper.
     */
    private val intentHelper = SdkManager.getInstance().notificationIntents
    /**
     * Shared flags computed once by PendingIntentFlags.addImmutableFlag from FLAG_UPDATE_CURRENT.
     * With the same request code and an equal intent, FLAG_UPDATE_CURRENT makes Android reuse the
     * existing PendingIntent and replace its extras.
     */
    private val pendingIntentFlags = PendingIntentFlags.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * A reply action's intent stays mutable on S and later, so the system can fill in the reply.
     */
    private fun flagsFor(actionWrapper: ActionWrapper?): Int =
        if (actionWrapper?.remoteInput != null && VersionChecks.isSdkAtLeastS()) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            // Every other case, including a null wrapper, uses the shared flags.
            pendingIntentFlags
        }

    /**
     * Returns a [PendingIntent] with the `com.belmefen.sdk.NOTIFICATION_TAPPED` action.
     * This will be run when the user taps anywhere on the notification.
     */
    fun createTapIntent(notificationBundle: NotificationBundle
    ): PendingIntent {
        return if (VersionChecks.isSdkAtLeastS()) {
            // Built only to learn whether the content target is an Activity; this PendingIntent is
            // not returned.
            val contentIntent = createContentIntent(notificationBundle)
            if ((contentIntent != null) && contentIntent.isActivity) {
                createActivityIntent(notificationBundle, null)
            } else {
                // A null content intent or a non-Activity one sends the tap as a broadcast built
                // by the helper.
                val tapActionIntent =
                    intentHelper.createActionIntent(context, notificationBundle, "com.belmefen.sdk.NOTIFICATION_TAPPED")
                // The code comes from the notification, so repeated calls for one notification
                // update the same PendingIntent.
                val requestCode = notificationBundle.generateAndroidNotificationID()
                PendingIntent.getBroadcast(context, requestCode, tapActionIntent, pendingIntentFlags)
            }
        } else {
            // Before S the tap is always a broadcast, whatever the content intent would be.
            val tapActionIntent =
                intentHelper.createActionIntent(context, notificationBundle, "com.belmefen.sdk.NOTIFICATION_TAPPED")
            val requestCode = notificationBundle.generateAndroidNotificationID()
            PendingIntent.getBroadcast(context, requestCode, tapActionIntent, pendingIntentFlags)
        }
    }

    /**
     * Trampoline [PendingIntent] for an [Activity] with the `com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED`
     * or `com.belmefen.sdk.NOTIFICATION_TAPPED` action.
     */
    fun createActivityIntent(
        notificationBundle: NotificationBundle,
        actionWrapper: ActionWrapper?
    ): PendingIntent {
        val extras: Bundle = notificationBundle.bundle
        val intent = Intent(context, NotificationActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, a NotificationActivity already on top gets the new intent
        // instead of a second instance starting. NEW_TASK allows the start from a non-Activity
        // context.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
        )
        intent.putExtras(extras)
        val requestCode: Int
        if (actionWrapper != null) {
            intent.action = "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED"
            intent.putExtra("action_title", actionWrapper.label)
            // Keyed by the label, so each button gets its own PendingIntent; two buttons with the
            // same label share one code.
            requestCode =
                notificationBundle.generateAndroidNotificationActionID(actionWrapper.label.toString())
        } else {
            intent.action = "com.belmefen.sdk.NOTIFICATION_TAPPED"
            requestCode = notificationBundle.generateAndroidNotificationID()
        }
        // Only a reply action on S and later gets a mutable intent.
        return PendingIntent.getActivity(context, requestCode, intent, flagsFor(actionWrapper))
    }

    /**
     * Returns a [PendingIntent] with the `com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED` action.
     * This will be run after the user taps the action button in the notification.
     */
    fun createActionTapIntent(
        notificationBundle: NotificationBundle,
        actionWrapper: ActionWrapper
    ): PendingIntent {
        return if (VersionChecks.isSdkAtLeastS()) {
            // Built only to test isActivity; an Activity target here routes the tap through the
            // trampoline.
            val intent = createActionIntent(notificationBundle, actionWrapper)
            if ((intent != null) && intent.isActivity) {
                createActivityIntent(notificationBundle, actionWrapper)
            } else {
                val actionIntent = intentHelper.createActionIntent(context,
                    notificationBundle,
                    "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED"
                )
                // The label goes under "action_title", as in createActivityIntent.
                actionIntent.putExtra(
                    "action_title",
                    actionWrapper.label
                )
                val requestCode =
                    notificationBundle.generateAndroidNotificationActionID(actionWrapper.label.toString())
                PendingIntent.getBroadcast(context, requestCode, actionIntent, flagsFor(actionWrapper))
            }
        } else {
            // Before S every action tap is a broadcast with the shared flags, keyed by label as on
            // the S path.
            val actionIntent = intentHelper.createActionIntent(context,
                notificationBundle,
                "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED"
            )
            actionIntent.putExtra(
                "action_title",
                actionWrapper.label
            )
            val requestCode =
                notificationBundle.generateAndroidNotificationActionID(actionWrapper.label.toString())
            PendingIntent.getBroadcast(context, requestCode, actionIntent, pendingIntentFlags)
        }
    }

    /**
     * Picks what an action button finally opens. A foreground action with a link opens that link,
     * and an action that carries its own intent uses ActionIntentBuilder. Anything else falls back
     * to createContentIntent, which may give null.
     */
    fun createActionIntent(
        notificationBundle: NotificationBundle,
        actionWrapper: ActionWrapper
    ): PendingIntent? {
        // The link is looked up by an ActionTapped made of the label, the action key and the
        // resolved state.
        val actionLink = notificationBundle.getActionLink(
            ActionTapped(
                actionWrapper.label.toString(),
                actionWrapper.key,
                NotificationActionResolver.resolveActionState(actionWrapper)
            )
        )
        // The link branch needs a foreground state and a non-empty link; a background action with
        // a link goes on to the next branches.
        val pendingIntent: PendingIntent?
        if (NotificationActionResolver.resolveActionState(actionWrapper)
                === NotificationActionState.ACTION_STATE_FOREGROUND && !actionLink.isNullOrEmpty()
        ) {
            val extras = notificationBundle.bundle
            val actionIntent = Intent()
            actionIntent.putExtras(extras)
            // ACTION_VIEW with the link as data lets whichever app handles that URI open it, with
            // the payload extras attached.
            actionIntent.action = Intent.ACTION_VIEW
            actionIntent.data = Uri.parse(actionLink)
            actionIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
            // A time-based code from the low 28 bits of the clock, always 0 to 268435455. For
            // example, 0x123456789 ms masks to 0x3456789, which is 54880137. It repeats every 2^28
            // ms, and two calls in the same millisecond share it.
            val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()
            // A new builder for each intent, so no earlier notification's intents stay in the stack.
            // The launch intent goes under the link, so Back from the opened link lands in the
            // app's launcher activity.
            val stackBuilder = TaskStackBuilder.create(context)
            // When the helper returns null, the stack holds only the link intent.
            val mainAlternative = intentHelper.createLaunchIntent(context, extras)
            if (mainAlternative != null) {
                stackBuilder.addNextIntent(mainAlternative)
            }
            stackBuilder.addNextIntent(actionIntent)
            pendingIntent =
                stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.addImmutableFlag(
                    PendingIntent.FLAG_UPDATE_CURRENT))
        } else if (actionWrapper.intent != null) {
            // The action carries its own intent, so ActionIntentBuilder builds the PendingIntent
            // from it.
            pendingIntent = ActionIntentBuilder(actionWrapper, context, notificationBundle).pendingIntent
        } else {
            // Fallback to the notification's content intent, which may be null.
            pendingIntent = createContentIntent(notificationBundle)
        }
        return pendingIntent
    }

    /**
     * Creates a [PendingIntent] used with the Notification's Content Intent.
     * Deep link notifications open their deep link. Otherwise, if the
     * [NotificationConfig]'s content intent builder supplies a [PendingIntent]
     * it will be returned, otherwise we'll default to using the supplied
     * raw content [Intent].
     *
     * If no raw intent is supplied, the [MessageActivity] is used when the
     * payload carries a message id, else the "Launcher Intent" for the
     * current [Context].
     *
     * @return Content Intent, or null if none supplied
     */
    fun createContentIntent(notificationBundle: NotificationBundle
    ): PendingIntent? {
        val messageID: String? = notificationBundle.messageIdFromPayload
        val rawContentIntent = notificationConfig.rawContentIntent
        val extras = notificationBundle.bundle
        // A deep link wins over every other option, but only when flagged and non-null; an empty
        // link string is not filtered here.
        if (notificationBundle.isDeepLinkNotification && notificationBundle.deepLink != null) {
            val deepLink = notificationBundle.deepLink as String
            val actionIntent = Intent()
            actionIntent.putExtras(extras)
            actionIntent.action = Intent.ACTION_VIEW
            actionIntent.data = Uri.parse(deepLink)
            actionIntent.addFlags(Intent.FLAG_FROM_BACKGROUND)
            // Same time-based request code as in createActionIntent.
            val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()
            val stackBuilder = TaskStackBuilder.create(context)
            val mainAlternative = intentHelper.createLaunchIntent(context, extras)
            if (mainAlternative != null) {
                stackBuilder.addNextIntent(mainAlternative)
            }
            stackBuilder.addNextIntent(actionIntent)
            return stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.addImmutableFlag(
                PendingIntent.FLAG_UPDATE_CURRENT))
        }
        val contentIntentBuilder = notificationConfig.contentIntentBuilder
        // A configured builder is asked first, and any non-null result is returned as is, ignoring
        // the raw intent and message ID.
        var pendingIntent = contentIntentBuilder?.build(context, extras)
        if ((pendingIntent == null)) {
            if (rawContentIntent != null) {
                // TextUtils.isEmpty skips a null or empty ID; the ID is written into the extras
                // before they are attached.
                if (!TextUtils.isEmpty(messageID)) {
                    extras.putString("com.belmefen.sdk.MESSAGE_ID", messageID)
                }
                // A copy, so this notification's extras never stay on the configured intent.
                pendingIntent = createComponentIntent(Intent(rawContentIntent), extras)
            } else if ((messageID != null) && (messageID.length != 0) && (messageID != "null")) {
                // Reached without a raw intent when the ID is non-null, non-empty and not the text
                // "null"; an ID of "null" goes to the launcher case.
                extras.putString("com.belmefen.sdk.MESSAGE_ID", messageID)
                val messageCenterIntent =
                    MessageActivity.intentForMessage(context, extras, messageID)
                messageCenterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val requestCode = (System.currentTimeMillis() and 0xfffffffL).toInt()
                val stackBuilder = TaskStackBuilder.create(context)
                val mainAlternative = intentHelper.createLaunchIntent(context, extras)
                if (mainAlternative != null) {
                    stackBuilder.addNextIntent(mainAlternative)
                }
                // Same stack shape as the link paths: the launcher intent if any, then the message
                // intent on top.
                stackBuilder.addNextIntent(messageCenterIntent)
                pendingIntent =
                    stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.addImmutableFlag(
                        PendingIntent.FLAG_UPDATE_CURRENT))
            } else {
                // Last resort. When the helper returns no launch intent, pendingIntent stays null
                // and so does the result.
                val launchIntent = intentHelper.createLaunchIntent(context, extras)
                if (launchIntent != null) {
                    pendingIntent = createComponentIntent(launchIntent, extras)
                }
            }
        }
        return pendingIntent
    }

    /**
     * Creates a [PendingIntent] for the supplied [Intent]. Currently supported
     * types include [Activity], [BroadcastReceiver] and [Service].
     *
     * @param intent Intent specifically configured with a Component.
     * @param extras extras to attach to the [Intent]
     */
    fun createComponentIntent(intent: Intent, extras: Bundle): PendingIntent? {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND)
        // Callers can set the flags and request code through these two extras on the intent.
        // Otherwise FLAG_UPDATE_CURRENT and the time-based code are used, and addImmutableFlag is
        // applied either way.
        val flags = intent.getIntExtra("com.belmefen.sdk.EXTRA_KEY_FLAGS", PendingIntent.FLAG_UPDATE_CURRENT)
        val finalFlags = PendingIntentFlags.addImmutableFlag(flags)
        val requestCode = intent.getIntExtra("com.belmefen.sdk.EXTRA_KEY_REQUEST_CODE",
            (System.currentTimeMillis() and 0xfffffffL).toInt()
        )
        // Extras are merged only after both values are read, so keys in the bundle cannot change
        // them.
        intent.putExtras(extras)
        val pendingIntent: PendingIntent?
        val component = intent.component
        var componentClass: Class<*>? = null
        var mainAlternative: Intent? = null
        // pendingIntent stays null here unless the component's class fails to load; a null
        // component also leaves it null.
        pendingIntent = if (component != null) {
            try {
                // Class.forName resolves the component's class name so that its type can be tested
                // below.
                componentClass = Class.forName(component.getClassName())
                null
            } catch (e: ClassNotFoundException) {
                val className = component.className
                mainAlternative = intentHelper.createLaunchIntent(context, extras)
                // If the class is missing, the helper's launch intent is used instead, with the
                // same code and flags, and returned after logging.
                val pendingAlternative = PendingIntent.getActivity(context,
                    requestCode,
                    mainAlternative,
                    finalFlags)
                SdkAccess.getLogger().e("PushSdk",
                    "Failed to find class \"" + className + "\" while building Notification " +
                        "PendingIntent, reverting to Application's Launcher Activity: " + mainAlternative)
                pendingAlternative
            }
        } else {
            null
        }
        var launchIntent: Intent?
        if (componentClass != null) {
            // MessageActivity (or subclass) requires back stack
            if (MessageActivity::class.java.isAssignableFrom(componentClass)) {
                // Checked before the general Activity case, so a MessageActivity type always gets
                // the launcher intent beneath it.
                val stackBuilder = TaskStackBuilder.create(context)
                launchIntent = intentHelper.createLaunchIntent(context, extras)
                if (launchIntent != null) {
                    stackBuilder.addNextIntent(launchIntent)
                }
                stackBuilder.addNextIntent(intent)
                return stackBuilder.getPendingIntent(requestCode, PendingIntentFlags.addImmutableFlag(finalFlags))
            } else if (Activity::class.java.isAssignableFrom(componentClass)) {
                // Each remaining type maps to the matching PendingIntent factory with the same
                // code and flags.
                return PendingIntent.getActivity(context, requestCode, intent, finalFlags)
            } else if (Service::class.java.isAssignableFrom(componentClass)) {
                return PendingIntent.getService(context, requestCode, intent, finalFlags)
            } else if (BroadcastReceiver::class.java.isAssignableFrom(componentClass)) {
                return PendingIntent.getBroadcast(context, requestCode, intent, finalFlags)
            } else {
                // Any other loaded class, such as a plain helper class named as the component,
                // throws instead of returning null.
                throw IllegalArgumentException("All Intents used in notifications should be explicitly " + "defined with an Activity, Service or BroadcastReceiver class")
            }
        }

        // Reached only for a null component, which returns null, or for a missing class, which
        // returns the launcher fallback.
        return pendingIntent
    }

}
