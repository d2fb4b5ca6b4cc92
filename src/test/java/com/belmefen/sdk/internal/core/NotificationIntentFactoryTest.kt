/*
 * Checks which PendingIntent NotificationIntentFactory builds for a notification tap and for an
 * action button, reading the wrapped intents through Robolectric shadows. Each test bundle carries
 * _nid and alert, plus a message id, a link or action links as needed. With nothing configured, a
 * deep link comes first, then MessageActivity for the message, then the launcher. A configured raw
 * content intent is used before the message, and a content-intent builder overrides the raw
 * intent.
 */
package com.belmefen.sdk.internal.core

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import com.belmefen.sdk.MessageActivity
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.SdkTestBase
import com.belmefen.sdk.interfaces.ContentIntentBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Which intent a notification's tap and action buttons send. */
class NotificationIntentFactoryTest : SdkTestBase() {
    /**
     * The _st extra is a JSON string whose mid names the message, here spring-sale.
     */
    private val messageId = "_st" to "{\"mid\":\"spring-sale\"}"

    /**
     * Extra pairs are added to the defaults, and a repeated key replaces the default because map
     * plus keeps the right-hand value.
     */
    private fun bundle(vararg data: Pair<String, String>) = NotificationBundle(Bundle().apply {
        (mapOf("_nid" to "n-1", "alert" to "Sale") + data).forEach { (key, value) -> putString(key, value) }
    })

    private fun factory(config: NotificationConfig = NotificationConfig()) = NotificationIntentFactory(app, config)

    /**
     * savedIntents lists the intents of a multi-intent PendingIntent in order, so the target is
     * the last one.
     */
    private fun intents(pendingIntent: PendingIntent?) = shadowOf(pendingIntent!!).savedIntents.toList()

    /**
     * Robolectric's package manager has no launcher activity of its own, so one is registered for
     * the launcher fallback and the back-stack intent.
     */
    private fun registerLauncher() {
        val launcher = ComponentName(app, Activity::class.java)
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun contentIntentOpensTheDeepLinkElseTheMessageElseTheAppsLauncher() {
        registerLauncher()
        // One factory builds them all, as for several notifications: no intent carries over.
        val factory = factory()

        val deepLink = intents(factory.createContentIntent(bundle(messageId, "_u" to "https://shop.example/sale"))).last()
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals(Uri.parse("https://shop.example/sale"), deepLink.data)

        val message = intents(factory.createContentIntent(bundle(messageId)))
        // There are two intents: the launcher activity first as the back stack, and
        // MessageActivity last with the message id.
        assertEquals(2, message.size)
        assertEquals(MessageActivity::class.java.name, message.last().component?.className)
        assertEquals("spring-sale", message.last().getStringExtra(MessageStream.EXTRA_MESSAGE_ID))
        assertEquals(Activity::class.java.name, message.first().component?.className)

        // With neither a link nor a message, a single launcher intent is built, and it carries the
        // push's _nid extra.
        val launch = intents(factory.createContentIntent(bundle())).single()
        assertEquals(Activity::class.java.name, launch.component?.className)
        assertEquals("n-1", launch.getStringExtra("_nid"))
    }

    @Test
    fun configuredContentIntentsComeBeforeTheMessage() {
        // The raw intent targets NotificationTapReceiver with request code 7 and flags 0. The
        // factory returns it as a broadcast with that request code and adds the message id.
        val raw = NotificationConfig().setDefaultContentIntent(Intent(app, NotificationTapReceiver::class.java), 7, 0)
        val rawIntent = factory(raw).createContentIntent(bundle(messageId))!!
        assertTrue(shadowOf(rawIntent).isBroadcast)
        assertEquals(7, shadowOf(rawIntent).requestCode)
        assertEquals("spring-sale", shadowOf(rawIntent).savedIntent.getStringExtra(MessageStream.EXTRA_MESSAGE_ID))
        // The push's extras go on a copy, so a later push that names no message carries none of them.
        assertNull(raw.rawContentIntent!!.getStringExtra(MessageStream.EXTRA_MESSAGE_ID))

        val own = PendingIntent.getActivity(app, 1, Intent(app, Activity::class.java), PendingIntent.FLAG_IMMUTABLE)
        // The builder is set on the same config that holds the raw intent, and its PendingIntent
        // is returned unchanged.
        raw.setContentIntentBuilder(object : ContentIntentBuilder {
            override fun build(context: Context, bundle: Bundle) = own
        })
        assertSame(own, factory(raw).createContentIntent(bundle(messageId)))
    }

    /** Taps on activity targets go through the trampoline activity (NotificationTest); others are broadcast. */
    @Test
    fun tapForATargetThatIsNoActivityIsBroadcastToTheSdkReceiver() {
        val raw = NotificationConfig().setDefaultContentIntent(Intent(app, NotificationTapReceiver::class.java), 7, 0)
        // The SDK's own NOTIFICATION_TAPPED broadcast is limited to the app's package and carries
        // the message id.
        val toReceiver = factory(raw).createTapIntent(bundle(messageId))
        assertTrue(shadowOf(toReceiver).isBroadcast)
        val broadcast = shadowOf(toReceiver).savedIntent
        assertEquals("com.belmefen.sdk.NOTIFICATION_TAPPED", broadcast.action)
        assertEquals(app.packageName, broadcast.`package`)
        assertEquals("spring-sale", broadcast.getStringExtra(MessageStream.EXTRA_MESSAGE_ID))
    }

    @Test
    fun foregroundActionWithALinkOpensTheLink() {
        // Uses the SDK's default config, whose st_cat_yes_no category has a Yes action.
        val config = SdkManager.getInstance().getNotificationConfig()
        val yes = config.categories.getValue("st_cat_yes_no").actions.first { it.label == "Yes" }
        val withLink = bundle(messageId, "category" to "st_cat_yes_no",
            "_st_actions" to "{\"st_cat_yes_no\":{\"Yes\":\"https://shop.example/yes\"}}")

        val link = intents(factory(config).createActionIntent(withLink, yes)).last()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(Uri.parse("https://shop.example/yes"), link.data)
        // Besides opening the link, the action tap is reported by a NOTIFICATION_ACTION_TAPPED
        // broadcast that carries the action's label as action_title.
        val tap = shadowOf(factory(config).createActionTapIntent(withLink, yes)).savedIntent
        assertEquals("com.belmefen.sdk.NOTIFICATION_ACTION_TAPPED", tap.action)
        assertEquals("Yes", tap.getStringExtra("action_title"))
    }
}
