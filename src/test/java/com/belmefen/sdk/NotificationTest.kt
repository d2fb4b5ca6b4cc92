package com.belmefen.sdk

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.RemoteInput
import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.interfaces.NotificationActionTappedListener
import com.belmefen.sdk.interfaces.NotificationReceivedListener
import com.belmefen.sdk.interfaces.NotificationSilencer
import com.belmefen.sdk.interfaces.NotificationTappedListener
import com.belmefen.sdk.internal.NotificationActivity
import com.belmefen.sdk.internal.core.SdkManager
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Pushes handed to Marigold.handleNotification, and taps on what it posts. */
class NotificationTest : SdkTestBase() {
    /**
     * A getter, so each read uses the current test's application.
     */
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Read anew each time, so it reflects both newly posted notifications and cancelled ones.
     */
    private val posted get() = shadowOf(notificationManager).allNotifications

    /**
     * Every push carries a title, an alert, _nid n-1 and an _st JSON naming the spring-sale
     * message. Pairs in data add keys or override these, since the right-hand map wins in the +
     * merge.
     */
    private fun push(vararg data: Pair<String, String>) = RemoteMessage.Builder("sender@fcm.googleapis.com")
        .setData(mapOf("title" to "Spring sale", "alert" to "Everything is 20% off", "_nid" to "n-1",
            "_st" to "{\"mid\":\"spring-sale\"}") + data)
        .build()

    /** Activities the app was asked to start, oldest first. */
    private fun startedActivities(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()

    /** Fires [tap] as the system would, with what the user typed in [fillIn], and runs the trampoline activity it starts. */
    private fun tap(tap: android.app.PendingIntent, fillIn: Intent? = null) {
        // The fill-in intent is merged into the PendingIntent's intent, as the system does with
        // RemoteInput results.
        tap.send(app, 0, fillIn)
        // Fails unless the tap started exactly one activity, the trampoline. Draining here also
        // leaves the queue holding only what the trampoline itself starts.
        val trampoline = startedActivities().single()
        assertEquals(NotificationActivity::class.java.name, trampoline.component?.className)
        // Creating the trampoline runs its handling of the tap, and it must be finishing by the
        // end of onCreate.
        assertTrue(Robolectric.buildActivity(NotificationActivity::class.java, trampoline).create().get().isFinishing)
    }

    @Test
    fun pushIsPostedAndReportedToReceivedListenersAndFlow() {
        val received = ArrayList<Bundle>()
        Marigold().addNotificationReceivedListener(object : NotificationReceivedListener {
            override fun onNotificationReceived(context: Context, bundle: Bundle) { received += bundle }
        })
        // On the Unconfined dispatcher the collector starts on this thread up to its first
        // suspension, so it is subscribed before handleNotification emits.
        val fromFlow = CoroutineScope(Dispatchers.Unconfined).async { Marigold().getNotificationReceivedFlow().first() }

        Marigold().handleNotification(push())

        val notification = posted.single()
        assertEquals("Spring sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Everything is 20% off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("n-1", received.single().getString("_nid"))
        // The flow gets the same payload as the listener, paired with a context as the first
        // element.
        assertEquals("n-1", runBlocking { fromFlow.await() }.second.getString("_nid"))
    }

    @Test
    fun silencedPushIsNotPostedButDeepLinksAndOnlyPayloadsWithText() {
        // This silencer calls every push silent.
        Marigold().setNotificationConfig(NotificationConfig().setSilencer(object : NotificationSilencer {
            override fun isSilent(context: Context, bundle: Bundle) = true
        }))
        Marigold().handleNotification(push())
        assertTrue(posted.isEmpty())

        // A deep link push is shown whatever the silencer says; a payload with neither title nor alert never is.
        Marigold().handleNotification(push("_u" to "https://shop.example/sale"))
        assertEquals(1, posted.size)
        // Resetting the config removes the silencer, so the next push is dropped for lacking text,
        // not for being silenced.
        Marigold().setNotificationConfig(NotificationConfig())
        Marigold().handleNotification(push("title" to "", "alert" to "", "_nid" to "n-2"))
        assertEquals(1, posted.size)
    }

    @Test
    fun pushesWithOneCollapseKeyReplaceEachOther() {
        for (id in listOf("n-1", "n-2")) {
            Marigold().handleNotification(RemoteMessage.Builder("sender@fcm.googleapis.com").setCollapseKey("sale")
                .setData(mapOf("title" to "Sale $id", "_nid" to id)).build())
        }
        // Both pushes share the collapse key "sale", so only one notification remains, the one for
        // the second push.
        assertEquals("Sale n-2", posted.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun tapReachesTappedListenerAndOpensTheMessage() {
        val tapped = ArrayList<Bundle>()
        Marigold().addNotificationTappedListener(object : NotificationTappedListener {
            override fun onNotificationTapped(context: Context, bundle: Bundle) { tapped += bundle }
        })
        Marigold().handleNotification(push())

        // contentIntent is the tap on the notification body rather than on an action.
        tap(posted.single().contentIntent)

        assertEquals("n-1", tapped.single().getString("_nid"))
        val opened = startedActivities().single()
        assertEquals(MessageActivity::class.java.name, opened.component?.className)
        // The message id comes from the mid inside the push's _st.
        assertEquals("spring-sale", opened.getStringExtra(MessageStream.EXTRA_MESSAGE_ID))
    }

    /**
     * Records every action tap as its title, category and foreground or background state.
     */
    private class ActionTaps : NotificationActionTappedListener {
        val taps = ArrayList<Triple<String, String, NotificationActionState>>()
        override fun onNotificationActionTapped(context: Context, bundle: Bundle, actionTitle: String,
                                                actionCategory: String, actionState: NotificationActionState) {
            taps += Triple(actionTitle, actionCategory, actionState)
        }
    }

    @Test
    fun actionTapReachesActionTappedListenerAndClearsTheNotification() {
        val listener = ActionTaps().also { Marigold().addNotificationActionTappedListener(it) }
        Marigold().handleNotification(push("category" to NotificationCategory.NOTIFICATION_CATEGORY_YES_NO))
        // The yes/no category adds Yes and No actions; the test picks by title, not by position.
        val yes = posted.single().actions.first { it.title == "Yes" }

        tap(yes.actionIntent)

        assertEquals(Triple("Yes", "st_cat_yes_no", NotificationActionState.ACTION_STATE_FOREGROUND), listener.taps.single())
        assertEquals(MessageActivity::class.java.name, startedActivities().single().component?.className)
        assertTrue(posted.isEmpty())
    }

    /** What the user types into a reply action reaches the app's intent for that action. */
    @Test
    fun replyTypedIntoAnActionReachesTheAppsActionIntent() {
        val input = RemoteInput.Builder("reply").setLabel("Reply").build()
        // Adds a "chat" category to the live config with one action. Its target is a plain
        // Activity intent, and it collects RemoteInput under the key "reply".
        SdkManager.getInstance().getNotificationConfig()
            .addAction("chat", android.R.drawable.ic_menu_send, "Reply", Intent(app, Activity::class.java), input, 0)
        Marigold().handleNotification(push("category" to "chat"))
        // Builds the fill-in intent the system would deliver, with the typed text stored under the
        // RemoteInput key.
        val typed = Intent().also { RemoteInput.addResultsToIntent(arrayOf(input), it, Bundle().apply { putString("reply", "On my way") }) }

        tap(posted.single().actions.single().actionIntent, typed)

        val opened = startedActivities().single()
        assertEquals(Activity::class.java.name, opened.component?.className)
        // The trampoline forwards the RemoteInput results into the app's own intent, so the typed
        // text survives the extra hop.
        assertEquals("On my way", RemoteInput.getResultsFromIntent(opened)?.getString("reply"))
    }

    /** A foreground action tap is credited to the session that the app's next start opens. */
    @Test
    fun actionTapIsCarriedByTheNextSessionStart() {
        Marigold().handleNotification(push("category" to NotificationCategory.NOTIFICATION_CATEGORY_YES_NO))
        val hub = SdkManager.getInstance()
        // Waits until a collector is attached to actionTappedFlow before tapping, so the tap is
        // emitted while something is collecting.
        waitUntil { hub.tapHandler!!.actionTappedFlow.subscriptionCount.value > 0 }
        tap(posted.single().actions.first { it.title == "Yes" }.actionIntent)
        // The tapped action must be stored in notificationAction before the session starts, so
        // that the session can carry it.
        waitUntil { hub.messageHandler!!.notificationAction.get() != null }

        startActivity()
        val id = registeredDeviceId()
        // Flattens the events of every recorded session and finds the first with code 1, the event
        // this test treats as the app open. Sessions without an events array contribute nothing.
        val appOpen = { server.sessions(id).flatMap { it.getAsJsonArray("events")?.map { e -> e.asJsonObject } ?: emptyList() }
            .find { it["code"].asInt == 1 } }
        waitUntil { appOpen() != null }
        val open = appOpen()!!
        assertEquals("n-1", open["notification_id"].asString)
        // The action is reported as the category and the action title joined by '&'.
        assertEquals("st_cat_yes_no&Yes", open["notification_action"].asString)
    }

    @Test
    fun backgroundActionTapIsBroadcastToTheSdkReceiver() {
        val listener = ActionTaps().also { Marigold().addNotificationActionTappedListener(it) }
        Marigold().handleNotification(push("category" to NotificationCategory.NOTIFICATION_CATEGORY_YES_NO))
        val no = posted.single().actions.first { it.title == "No" }
        // The No action is a broadcast PendingIntent, so tapping it reaches the SDK's receiver
        // without opening an activity.
        assertTrue(shadowOf(no.actionIntent).isBroadcast)

        // The broadcast is delivered through the main looper, so the listener is polled rather
        // than checked at once.
        no.actionIntent.send()
        waitUntil { listener.taps.isNotEmpty() }

        assertEquals(Triple("No", "st_cat_yes_no", NotificationActionState.ACTION_STATE_BACKGROUND), listener.taps.single())
        assertTrue(startedActivities().isEmpty())
    }
}
