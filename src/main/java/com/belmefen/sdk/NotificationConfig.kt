package com.belmefen.sdk

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import com.belmefen.sdk.interfaces.ContentIntentBuilder
import com.belmefen.sdk.interfaces.NotificationSilencer

/**
 * Fluent notification settings. Numeric fields start at 0, the vibrate pattern is empty and the
 * references are null until set.
 */
class NotificationConfig {
    internal var defaults: Int = 0
    internal var smallIcon: Int = 0
    internal var largeIcon: Int = 0
    internal var color: Int = 0
    internal var lightsArgb: Int = 0
    internal var lightsOnMs: Int = 0
    internal var lightsOffMs: Int = 0
    internal var vibrate = LongArray(0)
    internal var silencer: NotificationSilencer? = null
    internal var contentIntentBuilder: ContentIntentBuilder? = null
    internal var sound: Uri? = null

    /**
     * At most one category per name.
     */
    internal var categories: HashMap<String, NotificationCategory> = HashMap()
    internal var extenders: HashSet<NotificationCompat.Extender> = HashSet()
    internal var rawContentIntent: Intent? = null
    private var defaultNotificationChannel: NotificationChannel? = null

    fun addAction(
        @NonNull category: String, @DrawableRes icon: Int, @NonNull title: CharSequence,
        @Nullable actionIntent: Intent?,
        flags: Int
    ): NotificationConfig {
        return addAction(category, icon, title, actionIntent, null, flags)
    }

    fun addAction(
        categoryName: String, @DrawableRes icon: Int,
        @NonNull title: CharSequence,
        @Nullable actionIntent: Intent?,
        @Nullable remoteInput: RemoteInput?,
        flags: Int
    ): NotificationConfig {
        // Appends to an existing category of that name. Only when none exists is a new one created
        // and registered.
        categories[categoryName]?.addAction(icon, title, actionIntent, remoteInput, flags)
                ?: run {
                    val newCategory = NotificationCategory(categoryName)
                    newCategory.addAction(icon, title, actionIntent, remoteInput, flags)
                    categories[categoryName] = newCategory
                }
        return this
    }

    fun addCategory(@NonNull category: NotificationCategory): NotificationConfig {
        // Replaces any category of the same name, including actions added earlier through
        // addAction.
        categories[category.name] = category
        return this
    }

    /**
     * Adds a new `NotificationCompat.Extender` that can modify a notification when it’s being built.
     *
     * @param extender The NotificationCompat.Extender that can modify a notification.
     * @return The NotificationConfig instance.
     */
    fun addNotificationExtender(@NonNull extender: NotificationCompat.Extender): NotificationConfig {
        // A HashSet keeps the same extender instance only once and gives no defined order.
        extenders.add(extender)
        return this
    }

    /**
     * Created lazily with the default ID, name and IMPORTANCE_DEFAULT, then cached so later calls
     * return the same instance. setDefaultNotificationChannel replaces it.
     */
    internal fun getDefaultNotificationChannel(): NotificationChannel {
        var channel = this.defaultNotificationChannel
        if (channel == null) {
            channel = NotificationChannel(
                DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        }

        this.defaultNotificationChannel = channel

        return this.defaultNotificationChannel!!
    }

    /**
     * Tells whether a notification extender is set.
     *
     * @return `true` if a notification extender is set, `false` otherwise.
     */
    fun hasNotificationExtenders(): Boolean {
        return !extenders.isEmpty()
    }

    /**
     * Sets the color.
     *
     * @param argb The notification color.
     * @return The NotificationConfig instance.
     */
    fun setColor(argb: Int): NotificationConfig {
        this.color = argb
        return this
    }

    /**
     * Sets the content intent builder.
     *
     * @param contentIntentBuilder The content intent builder.
     * @return The NotificationConfig instance.
     */
    fun setContentIntentBuilder(@NonNull contentIntentBuilder: ContentIntentBuilder): NotificationConfig {
        this.contentIntentBuilder = contentIntentBuilder
        return this
    }

    /**
     * Sets the default content intent, storing the request code and flags as extras on it.
     *
     * @param contentIntent The content intent.
     * @param requestCode The request code.
     * @param flags The flags.
     * @return The NotificationConfig instance.
     */
    fun setDefaultContentIntent(
        @NonNull contentIntent: Intent,
        requestCode: Int, flags: Int
    ): NotificationConfig {
        // The request code and flags travel as extras on the caller's own Intent, which is
        // modified in place. A later call overwrites both.
        contentIntent.putExtra(EXTRA_KEY_REQUEST_CODE, requestCode)
        contentIntent.putExtra(EXTRA_KEY_FLAGS, flags)
        this.rawContentIntent = contentIntent
        return this
    }

    fun setDefaultNotificationChannel(notificationChannel: NotificationChannel): NotificationConfig {
        this.defaultNotificationChannel = notificationChannel
        return this
    }

    /**
     * Sets the notification defaults value.
     *
     * @param defaults The default value.
     * @return The NotificationConfig instance.
     */
    fun setDefaults(defaults: Int): NotificationConfig {
        this.defaults = defaults
        return this
    }

    /**
     * Sets the large icon.
     *
     * @param largeIcon The large icon.
     * @return The NotificationConfig instance.
     */
    fun setLargeIcon(@DrawableRes largeIcon: Int): NotificationConfig {
        this.largeIcon = largeIcon
        return this
    }

    /**
     * Sets the lights.
     *
     * @param argb The color in ARGB.
     * @param onMs The number of milliseconds the light is on.
     * @param offMs The number of milliseconds the light is off.
     * @return The NotificationConfig instance.
     */
    fun setLights(argb: Int, onMs: Int, offMs: Int): NotificationConfig {
        this.lightsArgb = argb
        this.lightsOnMs = onMs
        this.lightsOffMs = offMs
        return this
    }

    /**
     * Sets the notification silencer.
     *
     * @param notificationSilencer The silencer interface implementation.
     * @return The NotificationConfig instance.
     */
    fun setSilencer(notificationSilencer: NotificationSilencer?): NotificationConfig {
        // Passing null removes the silencer.
        this.silencer = notificationSilencer
        return this
    }

    /**
     * Sets the small icon.
     *
     * @param icon The small icon.
     * @return The NotificationConfig instance.
     */
    fun setSmallIcon(@DrawableRes icon: Int): NotificationConfig {
        this.smallIcon = icon
        return this
    }

    /**
     * Sets the notification sound.
     *
     * @param sound The sound URI.
     * @return The NotificationConfig instance.
     */
    fun setSound(sound: Uri?): NotificationConfig {
        this.sound = sound

        return this
    }

    /**
     * Sets the default vibrate pattern.
     *
     * @param pattern The vibrate pattern.
     * @return The NotificationConfig instance.
     */
    fun setVibrate(pattern: LongArray): NotificationConfig {
        // The array is stored without copying, so later changes by the caller show through.
        this.vibrate = pattern
        return this
    }


    companion object {
        const val DEFAULT_CHANNEL_NAME = "Notifications"
        const val DEFAULT_CHANNEL_ID = "channel_default"
        /**
         * The package prefix keeps these extras from clashing with the app's own intent extras.
         */
        const val EXTRA_KEY_REQUEST_CODE = "com.belmefen.sdk.EXTRA_KEY_REQUEST_CODE"
        const val EXTRA_KEY_FLAGS = "com.belmefen.sdk.EXTRA_KEY_FLAGS"
    }
}
