/*
 * Builds and posts an Android notification from a NotificationBundle, and holds listeners and an
 * event flow for received notifications. show reads the current NotificationConfig from
 * SdkManager, drops bundles that have neither alert nor title, resolves a channel id, builds the
 * notification with NotificationCompat and posts it under an id derived from the bundle. When the
 * config has its own extenders, show sets a tap content intent and applies each configured
 * extender while holding the SdkManager lock. Otherwise it applies only the caller's extender.
 */
package com.belmefen.sdk.internal.core

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.belmefen.sdk.NotificationBundle
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.NotificationExtender
import com.belmefen.sdk.interfaces.NotificationReceivedListener

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * events buffers up to 5 received notifications with no replay, and a full buffer drops the oldest, so tryEmit
 * never blocks the caller.
 */
internal class NotificationPoster {
    /**
     * LinkedHashSet keeps listeners in the order they were added and ignores a listener that is
     * already present.
     */
    val receivedListeners = LinkedHashSet<NotificationReceivedListener>()
    val events = MutableSharedFlow<Pair<Context, Bundle>>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Adding the same listener twice leaves the set unchanged; nothing here synchronizes access to
     * the set.
     */
    fun addReceivedListener(listener: NotificationReceivedListener) {
        receivedListeners.add(listener)
    }

    companion object {
        @JvmStatic
        fun getNotificationConfig(): NotificationConfig {
            // Reads the config from the SdkManager singleton on every call, so each caller sees
            // the config current at that moment rather than a cached copy.
            val sdkManager = SdkManager.getInstance()
            return sdkManager.getNotificationConfig()
        }

        /**
         * Build and display an Android notification from a notification bundle.
         */
        @JvmStatic
        fun show(context: Context, bundle: NotificationBundle, extender: NotificationExtender) {
            val alert = bundle.alert
            val title = bundle.title

            // One non-empty field is enough to post: a bundle with only a title, or only an alert,
            // still goes through.
            if (alert.isNullOrEmpty() && title.isNullOrEmpty()) {
                return
            }

            // NotificationManager.notify replaces an already shown notification with the same id,
            // so bundles that derive the same id overwrite each other.
            val id = bundle.generateAndroidNotificationID()
            val selectedBundle = bundle.bundle

            val notificationConfig = getNotificationConfig()

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The channel is resolved first because NotificationCompat.Builder takes the channel
            // id at construction.
            val channelId = createNotificationChannelAndGetID(
                channelId = bundle.channelId,
                context = context,
                config = notificationConfig,
                notificationManager = notificationManager
            )

            val builder = NotificationCompat.Builder(context, channelId)
            builder.setExtras(selectedBundle)

            if (notificationConfig.hasNotificationExtenders()) {
                builder.setContentIntent(
                    NotificationIntentFactory(context, notificationConfig).createTapIntent(bundle)
                )
                try {
                    val sdkManager = SdkManager.getInstance()
                    sdkManager.lock.lock()
                    // The config is fetched again under the lock. The lambda's extender is each
                    // configured extender, not the method parameter, so the caller's extender is
                    // not applied in this branch.
                    getNotificationConfig().extenders.forEach { extender ->
                        builder.extend(extender)
                    }
                } finally {
                    SdkManager.getInstance().lock.unlock()
                }
            } else {
                // This branch sets no content intent, so any tap behaviour comes only from what
                // the caller's extender adds.
                builder.extend(extender)
            }

            notificationManager.notify(id, builder.build())
        }


        /**
         * Create/register notification channel (Android O+), and validate the requested channel id.
         */
        private fun createNotificationChannelAndGetID(
            channelId: String?,
            context: Context,
            config: NotificationConfig,
            notificationManager: NotificationManager
        ): String {
            // Register default channel on Android O+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The default channel from the config is registered again on every show, so it
                // exists before any lookup below.
                notificationManager.createNotificationChannel(config.getDefaultNotificationChannel())

                // Ensure the requested channel exists; otherwise fall back to "channel_default".
                return if (channelId == null || notificationManager.getNotificationChannel(channelId) == null) {
                    "channel_default"
                } else channelId
            }

            // Before O, always use the default channel.
            return "channel_default"
        }
    }

}
