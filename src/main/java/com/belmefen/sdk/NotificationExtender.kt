/*
 * Builds a push notification on an existing NotificationCompat.Builder when applied as an
 * extender. extend reads the payload from the builder's extras through NotificationBundle and
 * combines it with the notification config of the shared SdkManager instance, which is created on
 * demand. The channel comes from the payload or else the config, and the sound from the config or
 * else the payload, while icons, color, lights and category actions come from the config. A
 * payload image URL leads to a blocking download, a big-picture style and a circular large icon.
 * Call setMessage before extend so the message ID lands in the extras.
 */
package com.belmefen.sdk

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.NotificationIntentFactory
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.core.VersionChecks
import com.belmefen.sdk.internal.messaging.DefaultImageTransformation
import com.belmefen.sdk.internal.messaging.loadNotificationImage
import com.belmefen.sdk.internal.messaging.ImageTransformation
import com.belmefen.sdk.internal.messaging.ActionWrapper
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.runBlocking

/**
 * A NotificationCompat.Extender implementation used to build up push notification, including images,
 * badge handling and other
 */
open class NotificationExtender : NotificationCompat.Extender {
    /**
     * Left null until extend copies the builder's context; applySound dereferences it with !!, so
     * calling it before extend without setting this throws.
     */
    var context: Context? = null
    /**
     * Set by setMessage; when non-null, extend writes its messageID into the builder extras.
     */
    private var message: Message? = null
    /** Transformation for the notification image. */
    private var transformation: ImageTransformation = DefaultImageTransformation()

    /**
     * Chooses the sound in priority order: silent or vibrate ringer mode replaces the defaults
     * with lights and vibration, then a config sound is used as is, then a payload sound. For a
     * payload "chime.mp3" the name becomes "chime"; if res/raw has it the sound is an
     * android.resource URI built from its ID, otherwise "chime.mp3" itself is parsed as a URI.
     */
    fun applySound(builder: NotificationCompat.Builder, config: NotificationConfig, bundle: NotificationBundle) {
        val audioManager = context!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // In silent or vibrate mode no sound is played; the default lights and vibration are used instead.
        val mode = audioManager.ringerMode
        if (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_VIBRATE)
        } else {
            // sound is either a custom sound, the default, or nulled.
            if (config.sound != null) {
                // if the sound is set in the config, use it verbatim
                builder.setSound(config.sound)
            } else if (bundle.getSound(null) != null) {
                // if sound is set in the bundle, use the resource if it exists.  else, use the uri
                var soundName = bundle.getSound("")
                // strip the extension so we can look up the resource, if there is one.
                if (soundName != null && soundName.contains(".")) {
                    // Only the last dot is cut, so "my.tone.wav" looks up "my.tone".
                    soundName = soundName.substring(0, soundName.lastIndexOf('.'))
                }
                // A payload "default" (any case, also "default.caf") sets no sound here, leaving
                // whatever setDefaults already chose.
                if (!"default".equals(soundName, ignoreCase = true)) {
                    val resId = context!!.resources.getIdentifier(soundName, "raw", context!!.packageName)
                    // getIdentifier returns 0 when no raw resource of that name exists.
                    if (resId != 0) {
                        // resource exists in raw.  use it
                        builder.setSound(Uri.parse("android.resource://" + context!!.packageName + "/" + resId))
                    } else {
                        // resource does not exist.  use what we're given as a uri
                        builder.setSound(Uri.parse(bundle.getSound("")))
                    }
                }
            }
        }
    }

    /**
     * Builds one notification action from the wrapper's values and the given pending intent.
     */
    internal fun buildAction(
        wrapper: ActionWrapper,
        pendingIntent: PendingIntent
    ): NotificationCompat.Action {
        val actionBuilder = NotificationCompat.Action.Builder(
            wrapper.requestCode,
            wrapper.label,
            pendingIntent
        )
        // A remote input is attached only when the wrapper carries one.
        if (wrapper.remoteInput != null) {
            actionBuilder.addRemoteInput(wrapper.remoteInput)
        }
        return actionBuilder.build()
    }

    /**
     * Returns a new style on every call; extend takes its big-picture style from here.
     */
    internal fun createBigPictureStyle(): NotificationCompat.BigPictureStyle {
        return NotificationCompat.BigPictureStyle()
    }

    override fun extend(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        if (context == null) {
            context = builder.mContext
        }
        // Stamp the message ID into the extras
        message?.let { msg ->
            builder.extras.putString("com.belmefen.sdk.MESSAGE_ID", msg.messageID)
        }
        // Creates the shared SdkManager when none exists yet, so the config lookup below has an
        // instance.
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        // Fetch configuration
        val config = SdkManager.instance!!.getNotificationConfig()
        // Fetch Notification Bundle
        val bundle = NotificationBundle(builder.extras)
        // If on Android o or later we need to set channel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel named in the payload wins; otherwise the config's default channel is used.
            var channelId = bundle.channelId
            if (channelId == null) {
                channelId = config.getDefaultNotificationChannel().id
            }
            builder.setChannelId(channelId)
        }

        val bundleContext = context!!
        val alert = bundle.alert
        val title = bundle.title
        // BigTextStyle shows the full alert when expanded; the image branch below may replace it
        // with a picture style.
        builder
            .setAutoCancel(true)
            .setContentText(alert)
            .setContentTitle(title)
            .setDefaults(config.defaults)
            .setVibrate(config.vibrate)
            .setStyle(NotificationCompat.BigTextStyle().bigText(alert))
        // A color of 0 means none is configured, so the builder keeps its own.
        if (config.color != 0) {
            builder.setColor(config.color)
        }
        // If the configuration does not set a small icon, retrieve it from the application info
        if (config.smallIcon != 0) {
            builder.setSmallIcon(config.smallIcon)
        } else {
            // Without a configured small icon the app's own icon is used, or a system warning icon
            // when the app info lookup returns null.
            val pm: PackageManager = bundleContext.getPackageManager()
            val appInfo = loadApplicationInfo(pm, bundleContext.getPackageName(), PackageManager.GET_META_DATA)
            builder.setSmallIcon(appInfo?.icon ?: android.R.drawable.stat_sys_warning)
        }
        // Large icon
        if (config.largeIcon != 0) {
            // decodeResource can return null for a resource it cannot decode, in which case no
            // large icon is set.
            val largeIcon = BitmapFactory.decodeResource(bundleContext.getResources(), config.largeIcon)
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon)
            }
        }
        // Badge
        bundle.badge?.let { badge -> builder.setNumber(badge.toInt()) }


        // Lights
        if (config.lightsArgb != 0) {
            // Lights are set only when a non-zero ARGB color is configured, with the configured on
            // and off durations.
            builder.setLights(config.lightsArgb, config.lightsOnMs, config.lightsOffMs)
        }
        // Only retrieve an image if one was sent as part of the payload
        val imageUri: String? = bundle.imageUrlFromPayload
        // No download happens without a URL; if the fetch returns null, the BigTextStyle set above
        // stays.
        if (!imageUri.isNullOrEmpty()) {
            fetchImageForMessage(imageUri)?.let { image ->
                val bigStyle: NotificationCompat.BigPictureStyle = createBigPictureStyle()
                bigStyle.bigPicture(image )
                // A null big large icon hides the large icon while the picture is expanded.
                bigStyle.bigLargeIcon(null as Bitmap? )
                if (!title.isNullOrEmpty() ) {
                    bigStyle.setBigContentTitle(title )
                }
                if (!alert.isNullOrEmpty()) {
                    bigStyle.setSummaryText( alert)
                }

                // Set Circular Image
                val absoluteSize = minOf(image.getWidth(), image.getHeight())

                val paint = Paint()
                paint.isAntiAlias = true
                // The shader samples the image from its top-left corner, so for 800x600 the square
                // shows the left 600 columns and the right 200 are cut off.
                val shader: Shader = BitmapShader(
                    image,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP
                )
                paint.setShader(shader)

                val circleBitmap = Bitmap.createBitmap(
                    absoluteSize, absoluteSize,
                    Bitmap.Config.ARGB_8888
                )
                val c = Canvas(circleBitmap)
                // Corner radii equal to the full size exceed half the rect and are reduced,
                // turning the rect into a circle; the 1-pixel inset (1 to 599 for 600) leaves room
                // for the border.
                c.drawRoundRect(
                    RectF(
                        1f, 1f,
                        (absoluteSize - 1).toFloat(),
                        (absoluteSize - 1).toFloat()
                    ), absoluteSize.toFloat(), absoluteSize.toFloat(),
                    paint
                )

                // border
                val borderPaint = Paint()
                // Black at alpha 100 of 255, about 39 percent opaque.
                borderPaint.setColor(
                    Color.argb(
                        100,
                        0,
                        0,
                        0
                    )
                )
                borderPaint.setStyle(Paint.Style.STROKE)
                borderPaint.setAntiAlias(true)
                borderPaint.setStrokeWidth(1f)
                // Same rect as the fill, so the 1-pixel stroke traces the circle's edge.
                c.drawRoundRect(
                    RectF(
                        1f, 1f,
                        (absoluteSize - 1).toFloat(),
                        (absoluteSize - 1).toFloat()
                    ), absoluteSize.toFloat(), absoluteSize.toFloat(),
                    borderPaint
                )
                // The circular image replaces any large icon set from the config.
                builder.setLargeIcon(circleBitmap)

                // Put it all together
                builder.setStyle(bigStyle)
            }

        }

        // Sound
        applySound(builder, config, bundle)
        // Category
        val category = bundle.category
        // A category missing from the config adds no actions; applySound runs before this, after
        // setDefaults, so its ringer-mode defaults override the config ones.
        if (category != null) {
            val notificationCategory = config.categories.get(category)
            if (notificationCategory != null) {
                // Each action gets its own pending intent from createActionTapIntent; the !! makes
                // a null list entry throw.
                for (action in notificationCategory.actions) {
                    val intentFactory = getNotificationTappedIntentBuilder(bundleContext)
                    builder.addAction(
                        buildAction(
                            action!!,
                            intentFactory.createActionTapIntent(
                                bundle,
                                action
                            )
                        )
                    )
                }
            }
        }
        // Set intents
        builder.setContentIntent(
            getNotificationTappedIntentBuilder(bundleContext).createTapIntent(
                bundle
            )
        )
        // The same builder is returned, with all changes applied in place.
        return builder
    }

    /**
     * runBlocking blocks the calling thread until the image loader returns; subclasses can
     * override this to supply the bitmap another way.
     */
    open fun fetchImageForMessage(imageUrl: String): Bitmap? {
        return runBlocking {
            loadNotificationImage(imageUrl) }
    }

    /**
     * Makes a new factory from the current config each call, creating the shared SdkManager first
     * if needed.
     */
    internal fun getNotificationTappedIntentBuilder(context: Context): NotificationIntentFactory {
        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }
        val config = SdkManager.instance!!.getNotificationConfig()
        return NotificationIntentFactory(context, config)
    }


    /**
     * A non-null message is added to InAppRegistry's cache only when its ID is not already a key,
     * so an existing entry is kept; returns this for chaining.
     */
    open fun setMessage(message: Message?): NotificationExtender {
        this.message = message
        if (message != null) {
            if (!InAppRegistry.messageCache.containsKey(message.messageID)) {
                InAppRegistry.cacheMessage(message)
            }
        }
        return this
    }

    /**
     * Set a message transformation.
     */
    internal fun setTransformation(transformation: ImageTransformation) {
        this.transformation = transformation
    }

    companion object {
        /**
         * API 33 and later use the ApplicationInfoFlags overload, older versions the int overload;
         * an unknown package is logged and yields null.
         */
        internal fun loadApplicationInfo(pm: PackageManager, packageName: String, flags: Int): ApplicationInfo? {
            return try {
                if (VersionChecks.isSdkAtLeastTiramisu()) {
                    pm.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
                } else {
                    pm.getApplicationInfo(packageName, flags)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                SdkAccess.getLogger().e("Marigold", "Unable to get application icon for notification: " + e.localizedMessage)
                null
            }
        }
    }
}
