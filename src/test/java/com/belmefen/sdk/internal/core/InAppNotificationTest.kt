/*
 * Checks in-app panels end to end under Robolectric: a message fetched from the test server, or a
 * push that arrives while an activity is resumed, shows up as a view added to the window manager,
 * and the tests find it by its title view. The tests cover the view impression sent to the server,
 * how taps are routed, dismissal by swipe and by timer, an image that arrives late, and a display
 * listener that declines. InAppRegistry holds shared static state, so it is reset around every
 * test.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.R
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.interfaces.InAppNotificationTappedListener
import com.belmefen.sdk.model.Message
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** In-app messages from the server shown over the app's current activity. */
class InAppNotificationTest : SdkTestBase() {
    /** The in-app panels added to the app's windows. */
    private fun panels() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))
        .views.filter { it.findViewById<View>(R.id.titleTextView) != null }

    /**
     * Assumes the view has a titleTextView, which every view returned by panels() does.
     */
    private fun View.title() = findViewById<TextView>(R.id.titleTextView).text.toString()

    /** Resumes an activity, then switches in-app notifications on, which fetches the server's in-app message. */
    private fun resumeActivityAndEnableInApp(): Activity {
        // In-app stays off until the activity is resumed, so the message fetched by the switch-on
        // has a resumed activity to show over.
        Marigold().setInAppNotificationsEnabled(false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Marigold().setInAppNotificationsEnabled(true)
        return activity
    }

    /**
     * Running both before and after each test keeps listeners, cached messages or a disabled flag
     * from leaking into the next test.
     */
    @Before
    @After
    fun restoreInAppState() {
        InAppRegistry.enabled = true
        InAppRegistry.messageCache.clear()
        InAppRegistry.onInAppNotificationDisplayListener = null
        InAppRegistry.inAppNotificationTappedListener = null
    }

    @Test
    fun enablingInAppShowsTheServersMessageOverTheResumedActivityAndCountsTheView() {
        resumeActivityAndEnableInApp()

        waitUntil { panels().any { it.title() == "Welcome" } }
        val deviceId = registeredDeviceId()
        // Code 5 is the in-app view impression, as EventUploadTest's impression test shows, and
        // message_id ties the event to the panel that was shown. The event is only seen after a
        // sessions upload, so the test waits for it.
        waitUntil {
            server.sessions(deviceId).flatMap { it.getAsJsonArray("events") ?: emptyList() }.any {
                it.asJsonObject["code"].asInt == 5 && it.asJsonObject["message_id"]?.asString == "welcome"
            }
        }
    }

    @Test
    fun tapOnThePanelOpensTheMessageUnlessTheAppTakesTheTap() {
        val activity = resumeActivityAndEnableInApp()
        waitUntil { panels().isNotEmpty() }
        val button = panels().first().findViewById<View>(R.id.interactionButton)

        // With no tap listener set, the click starts MessageActivity with the message's id.
        button.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, opened.component?.className)
        assertEquals("welcome", opened.getStringExtra(MessageStream.EXTRA_MESSAGE_ID))

        // Once the app registers a tap listener, the click hands the message to the listener and
        // no activity is started.
        val tapped = ArrayList<Message>()
        MessageStream().setInAppOnClickListener(object : InAppNotificationTappedListener {
            override fun inAppNotificationTapped(context: Context, message: Message) { tapped += message }
        })
        button.performClick()
        assertEquals("welcome", tapped.single().messageID)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** A panel leaves when swiped aside, and by itself once its display time (5 s) is up. */
    @Test
    fun panelIsDismissedBySwipeAndByItsTimer() {
        val mainLooper = shadowOf(Looper.getMainLooper())
        resumeActivityAndEnableInApp()
        waitUntil { panels().isNotEmpty() }
        val button = panels().single().findViewById<View>(R.id.interactionButton)
        // The three events share downTime and are 100 ms apart, moving x from 10 to 800. This is a
        // horizontal drag across the button that the panel treats as a swipe.
        val downTime = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 800f)
            .forEachIndexed { i, (action, x) -> button.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 100, action, x, 10f, 0)) }
        // Advancing the main looper by 1 s lets the posted dismissal run before the check.
        mainLooper.idleFor(Duration.ofSeconds(1))
        assertTrue(panels().isEmpty())

        // A second panel, shown by a push while the activity is still resumed, is used here to
        // test the timer.
        Marigold().handleNotification(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("title" to "Spring sale", "_st" to "{\"mid\":\"spring-sale\"}")).build())
        waitUntil { panels().isNotEmpty() }
        // After 4 s the panel is still up. After 2 s more, 6 s in total, its 5 s display time has
        // passed and it is gone.
        mainLooper.idleFor(Duration.ofSeconds(4))
        assertEquals(1, panels().size)
        mainLooper.idleFor(Duration.ofSeconds(2))
        assertTrue(panels().isEmpty())
    }

    /** A panel whose display time ends while its image is still loading is not shown when the image comes. */
    @Test
    fun panelHiddenBeforeItsImageArrivesStaysHidden() {
        // The image server holds every response until release opens, so the image is still loading
        // when the display time runs out.
        val release = CountDownLatch(1)
        MockWebServer().use { images ->
            images.setDispatcher(object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().also { release.await() }
            })
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            InAppMessageView(InAppMessageConfig(activity).apply {
                title = "Sale"
                imageUrl = images.url("/sale.png").toString()
            }).show()
            waitUntil { images.requestCount > 0 }
            // 6 s of main-looper time passes the 5 s display time while the image request is still
            // pending.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
            release.countDown()
            // After release, about 1 s of idling and short sleeps lets the image response arrive
            // and any work it posts run before the check.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
            assertTrue(panels().none { it.title() == "Sale" })
        }
    }

    @Test
    fun pushForAMessageWhileAnActivityIsResumedIsShownInAppInstead() {
        // setup() leaves the activity resumed, which routes the push below into the in-app path.
        Robolectric.buildActivity(Activity::class.java).setup()
        Marigold().handleNotification(RemoteMessage.Builder("sender@fcm.googleapis.com")
            .setData(mapOf("title" to "Spring sale", "alert" to "20% off", "_st" to "{\"mid\":\"spring-sale\"}")).build())

        waitUntil { panels().any { it.title() == "Spring sale" } }
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The push is shown only in-app: no system notification is posted.
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }

    @Test
    fun displayListenerCanDeclineTheMessage() {
        val asked = ArrayList<Message>()
        MessageStream().setOnInAppNotificationDisplayListener(object : MessageStream.OnInAppNotificationDisplayListener {
            // The listener records every message it is asked about and declines it, so no panel is
            // added.
            override fun shouldPresentInAppNotification(message: Message) = false.also { asked += message }
        })
        resumeActivityAndEnableInApp()

        waitUntil { asked.isNotEmpty() }
        assertEquals("welcome", asked.first().messageID)
        assertTrue(panels().isEmpty())
    }
}
