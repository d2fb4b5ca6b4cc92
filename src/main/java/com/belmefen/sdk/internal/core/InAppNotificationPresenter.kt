/*
 * Queues message keys in a shared flow and shows each one as an in-app panel over the activity
 * held in activityRef. A collector started in init on the SDK main scope passes keys one at a time
 * to showMessage. showMessage fetches the message, asks the registered display listener, clears
 * the app's notifications and builds an InAppMessageView. A tap logs a session event, then goes
 * either to a custom tap listener or to a launched intent.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import com.belmefen.sdk.HttpError
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.getMessageResult
import com.belmefen.sdk.internal.event.EventCode
import com.belmefen.sdk.internal.event.SessionEvent
import com.belmefen.sdk.model.Message
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class InAppNotificationPresenter {
    /**
     * Held weakly. Once the activity is cleared, fetched messages are dropped and taps stop after
     * logging their event.
     */
    var activityRef: WeakReference<Activity?> = WeakReference(null)
    /**
     * With replay 0, keys emitted before the collector subscribes are lost. The extra buffer of 5
     * with DROP_OLDEST means emitters never suspend: if 7 keys arrive while one message is still
     * being handled, the 2 oldest queued keys are discarded.
     */
    val notificationFlow = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val collectJob: Job

    init {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        collectJob =
            SdkManager.instance!!.mainScope.launch(CoroutineName("in_app_notification_flow_collect")) {
                // collect waits for each showMessage call to finish before taking the next key.
                notificationFlow.collect(::showMessage)
            }
    }

    suspend fun showMessage(messageKey: String) {
        // When disabled, the key is consumed without any fetch.
        if (!InAppRegistry.enabled) return

        val result = MessageStream().getMessageResult(messageKey)
        result.fold(
            onSuccess = { message ->
                val activity = this.activityRef.get()
                if (activity != null) {
                    // With no listener registered, every fetched message is presented.
                    val shouldPresent = InAppRegistry.onInAppNotificationDisplayListener?.shouldPresentInAppNotification(message) ?: true
                    if (shouldPresent) {
                        // Dismiss and cancel notifications
                        val context = activity.applicationContext
                        val notificationManager = context
                            .getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager?
                        notificationManager?.cancelAll()

                        // Create config and display
                        val config =
                            InAppMessageConfig(activity).apply {
                                title = message.title
                                body = message.text
                                imageUrl = message.imageURL
                                presentationListener = createImpressionListener(message)
                                buttonClickListener = createTapListener(context, message)
                            }
                        InAppMessageView(config).show()
                    }
                }
            },
            onFailure = { exception ->
                SdkAccess.getLogger().w(
                    "Marigold",
                    "Failed to load Message for In-App Notification: ${(exception as? HttpError)?.code}  ${exception.localizedMessage}",
                )
            },
        )
    }

    fun createImpressionListener(message: Message): PresentationListener =
        PresentationListener { view ->
            recordImpression(message, view)
        }

    fun recordImpression(
        message: Message,
        view: InAppMessageView,
    ) {
        MessageStream().registerMessageImpression(
            ImpressionType.IMPRESSION_TYPE_IN_APP_VIEW,
            message,
        )
    }

    fun createTapListener(
        context: Context,
        message: Message,
    ): View.OnClickListener =
        View.OnClickListener { button ->
            onNotificationTapped(message, this, context, button)
        }

    /**
     * Notification-displays need to conditionally launch either:
     *   - A specified Intent from NotificationConfig
     *   - A Message Activity supplied by the SDK (e.g. simple Message display)
     * Depending on how the notification is configured.
     */
    fun onNotificationTapped(
        message: Message,
        presenter: InAppNotificationPresenter,
        context: Context,
        view: View,
    ) {
        // Create a session-event to track this CTR
        val eventCode = EventCode.MESSAGE_IN_APP_TAP
        val messageID = message.messageID
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val sdk = SdkManager.instance!!
        val handler = sdk.messageHandler
        val sessionHash = handler?.sessionHash?.get()
        val sessionEvent = SessionEvent(code = eventCode, sessionHash = sessionHash, messageId = messageID)

        // Launched without waiting and before the listener check, so every tap logs its event,
        // including taps handled by a custom listener or made after the activity is gone.
        sdk.ioScope.launch(CoroutineName("log_session_event")) {
            sdk.dispatchIfConfigured(sessionEvent)
        }

        // Invoke the tap-listener, if we have one
        val tapListener = InAppRegistry.inAppNotificationTappedListener
        if (tapListener != null) {
            // A custom listener fully replaces the default intent launch.
            tapListener.inAppNotificationTapped(context, message)
            return
        }
        val activity = presenter.activityRef.get() ?: return

        // Downstream presentation
        val config = sdk.getNotificationConfig()
        val intent =
            config.rawContentIntent?.let {
                // Copies the configured intent so that putExtra leaves the stored one unchanged.
                Intent(it).apply {
                    putExtra("com.belmefen.sdk.MESSAGE_ID", messageID)
                }
            }
                ?: MessageActivity.intentForMessage(activity, null, messageID).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        val launchClass = IntentClassResolver.resolveClass(intent)
        // When no class resolves, nothing is launched.
        if (launchClass != null) {
            if (Service::class.java.isAssignableFrom(launchClass)) {
                activity.startService(intent)
            } else if (Activity::class.java.isAssignableFrom(launchClass)) {
                activity.startActivity(intent)
            } else if (BroadcastReceiver::class.java.isAssignableFrom(launchClass)) {
                activity.sendBroadcast(intent)
            } else {
                // Thrown from inside the click handler when the resolved class is not a Service,
                // Activity or BroadcastReceiver.
                throw IllegalArgumentException(
                    "All Intents used in notification actions should be explicitly defined with a Service, Activity, or BroadcastReceiver class",
                )
            }
        }
    }
}
