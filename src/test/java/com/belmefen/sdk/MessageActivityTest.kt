package com.belmefen.sdk

import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MessageActivity opened for a message id, as a notification tap opens it. */
class MessageActivityTest : SdkTestBase() {
    /**
     * setup() runs the activity through create, start and resume, so the fetch has begun before
     * the test starts waiting.
     */
    private fun open(messageId: String) = Robolectric.buildActivity(MessageActivity::class.java,
        MessageActivity.intentForMessage(app, null, messageId)).setup().get()

    @Test
    fun messageHtmlIsFetchedAndLoadedIntoTheWebView() {
        val activity = open("spring-sale")
        waitUntil { shadowOf(activity.webView).lastLoadDataWithBaseURL != null }
        val loaded = shadowOf(activity.webView).lastLoadDataWithBaseURL
        // The seed message's HTML is loaded as data, not by URL, so the shadow records it in
        // lastLoadDataWithBaseURL.
        assertEquals("<html><body><h1>Spring sale</h1><p>Everything is 20% off this week.</p></body></html>", loaded.data)
        assertEquals("text/html", loaded.mimeType)
        assertEquals(View.GONE, activity.errorLayout.visibility)
        // The action bar shows the title in the message's foreground colour.
        assertEquals("Spring sale", activity.title.toString())
        // The title is a Spanned whose first character carries exactly one ForegroundColorSpan,
        // white for this seed message.
        assertEquals(Color.WHITE, (activity.title as Spanned).getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)
    }

    @Test
    fun messageThatCannotBeHadShowsTheErrorView() {
        val activity = open("no-such-message")
        waitUntil {
            // Advances the main looper's clock by 500 ms on each poll, so work posted with a delay
            // also runs before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            activity.errorLayout.visibility == View.VISIBLE
        }
        // A failed fetch never loads anything into the WebView.
        assertTrue(shadowOf(activity.webView).lastLoadDataWithBaseURL == null)
    }
}
