/*
 * Reports notification permission state as a small integer and gives access to the shared
 * DeviceRepository. With a context, the result comes from the app-wide enabled flag and then from
 * per-channel importance.
 */
package com.belmefen.sdk.internal.core

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

internal object NotificationStatus {
    /**
     * Each call asks DeviceRepository.getInstance() for the instance rather than caching it here.
     */
    fun getCurrent(): DeviceRepository = DeviceRepository.getInstance()

    /**
     * Returns 0 when notifications are blocked, 2 when every channel has at most
     * minimum importance, and 1 otherwise.
     */
    fun getNotificationState(): Int {
        val context = SdkManager.getInstance().context
        if (context == null) {
            // Without a context, only the API level decides. Tiramisu or later gives 0, and
            // anything older gives 1.
            return if (VersionChecks.isSdkAtLeastTiramisu()) 0 else 1
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return 0
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 1
        }
        val notificationChannels = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)?.notificationChannels
        // When no channels exist there is nothing to judge, so the result is 1.
        if (notificationChannels.isNullOrEmpty()) {
            return 1
        }
        var allBlocked = true
        var allMinImportance = true
        // Example: with channels at NONE and MIN, MIN exceeds NONE so allBlocked turns false,
        // nothing exceeds MIN, and the result is 2.
        notificationChannels.forEach { channel ->
            if (channel.importance > NotificationManagerCompat.IMPORTANCE_NONE) {
                allBlocked = false
            }
            if (channel.importance > NotificationManagerCompat.IMPORTANCE_MIN) {
                allMinImportance = false
            }
        }
        return if (!allBlocked) {
            if (allMinImportance) {
                2
            } else {
                1
            }
        } else {
            0
        }
    }
}
