/*
 * Handles intents raised when a notification or one of its action buttons is tapped. handleIntent
 * wraps the intent extras in a NotificationBundle, attaches any RemoteInput results, then branches
 * on the intent action. A plain tap is emitted to tappedFlow and every tapped listener under the
 * SdkManager lock, after which the content PendingIntent is sent. An action tap looks up the
 * bundle's category in the config and matches actions by label against the "action_title" extra.
 * For each match it emits an ActionTapped, sends the action intent, and cancels the notification
 * when the action has no remote input.
 */
package com.belmefen.sdk.internal.core

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.RemoteInput

import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.interfaces.NotificationActionTappedListener
import com.belmefen.sdk.interfaces.NotificationTappedListener
import com.belmefen.sdk.internal.callbacks.NotificationActionResolver
import com.belmefen.sdk.internal.callbacks.PendingIntentSender
import com.belmefen.sdk.model.ActionTapped

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class NotificationTapHandler(val appContext: Context) {

    /**
     * HashSet gives no fixed order for listener callbacks, and a listener added twice is called
     * only once.
     */
    val tappedListeners = HashSet<NotificationTappedListener>()
    val actionTappedListeners = HashSet<NotificationActionTappedListener>()

    fun addTappedListener(listener: NotificationTappedListener) {
        tappedListeners.add(listener)
    }

    /**
     * No replay and 5 extra buffer slots that drop the oldest, so tryEmit always succeeds. A
     * collector that subscribes after a tap never sees that tap.
     */
    val tappedFlow = MutableSharedFlow<Pair<Context, Bundle>>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val actionTappedFlow = MutableSharedFlow<Triple<Context, Bundle, ActionTapped>>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun handleIntent(intent: Intent) {
        // An intent without extras returns here. Remote input results, such as text typed into an
        // inline reply, are stored on the bundle before either branch reads it.
        val tapped =
            intent.extras?.let { NotificationBundle(it) }?.apply {
                RemoteInput.getResultsFromIntent(intent)?.let { bundle ->
                    this.remoteInputBundle = bundle
                }
            } ?: return

        // Intents with any other action are ignored after the bundle is built.
        when (intent.action) {
            "com.belmefen.sdk.NOTIFICATION_TAPPED" -> {
                val bundle = tapped.bundle

                try {
                    val sdkManager = SdkManager.getInstance()
                    sdkManager.lock.lock()
                    // The flow is emitted before the listeners run, both under the same lock, so
                    // no flow emission or listener call from a different thread interleaves with
                    // them.
                    tappedFlow.tryEmit(Pair(appContext, bundle))
                    tappedListeners.forEach {
                        l -> l.onNotificationTapped(appContext, bundle)
                    }
                } finally {
                    SdkManager.getInstance().lock.unlock()
                }

                val sdkManager = SdkManager.getInstance()
                val config = sdkManager.getNotificationConfig()
                // The content intent is sent after the lock is released, so listener callbacks
                // have already finished when the app's target is launched.
                PendingIntentSender.send(
                    NotificationIntentFactory(
                        appContext,
                        config
                    )
                        .createContentIntent(tapped)
                )
            }

            "com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED" -> {
                // Both a notification id and a category are required; an unknown category also
                // ends handling silently.
                if (tapped.notificationId == null) return
                val category = tapped.category ?: return

                val sdkManager = SdkManager.getInstance()
                val categoryData =
                    sdkManager.getNotificationConfig().categories.get(category) ?: return

                // Every action whose label equals the "action_title" extra is handled, so
                // duplicate labels trigger several dispatches and no match triggers none.
                categoryData.actions.forEach { action ->
                    if (action.label == tapped.bundle.getString("action_title")) {
                        val bundle = tapped.bundle
                        val actionTapped =
                            ActionTapped(
                                title = action.label.toString(),
                                category = action.key,
                                actionState = NotificationActionResolver.resolveActionState(action)
                            )

                        try {
                            SdkManager.getInstance().lock.lock()

                            actionTappedFlow.tryEmit(
                                Triple(
                                    appContext,
                                    bundle,
                                    actionTapped
                                )
                            )
                            actionTappedListeners.forEach {
                                it.onNotificationActionTapped(appContext,
                                    bundle,
                                    actionTapped.title,
                                    actionTapped.category,
                                    actionTapped.actionState)
                            }
                        } finally {
                            SdkManager.getInstance().lock.unlock()
                        }

                        val config = SdkManager.getInstance().getNotificationConfig()
                        PendingIntentSender.send(
                            NotificationIntentFactory(
                                appContext,
                                config
                            )
                                .createActionIntent(tapped, action)
                        )

                        // Actions with remote input leave the notification shown; only the others
                        // cancel it, using the same id derivation as NotificationPoster.show.
                        if (action.remoteInput == null) {
                            val id = tapped.generateAndroidNotificationID()
                            val manager = appContext.getSystemService(
                                Context.NOTIFICATION_SERVICE
                            ) as NotificationManager

                            manager.cancel(id)

                            // Below Android S, ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to
                            // collapse the notification shade; apps are restricted from sending it
                            // from S on.
                            if (!VersionChecks.isSdkAtLeastS()) {
                                appContext.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                            }
                        }

                    }
                }
            }
        }
    }
}
