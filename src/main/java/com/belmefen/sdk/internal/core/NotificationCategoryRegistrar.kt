/*
 * Adds a fixed set of eleven notification categories to a NotificationConfig. The "yes_no" and
 * "accept_decline" categories get two actions each, and the other nine get one. Every action uses
 * the same drawable and PendingIntent.FLAG_UPDATE_CURRENT. The only thing that differs is whether
 * an action gets a null Intent or the shared placeholder Intent.
 */
package com.belmefen.sdk.internal.core

import android.app.PendingIntent
import android.content.Intent
import com.belmefen.sdk.NotificationCategory
import com.belmefen.sdk.NotificationConfig
import com.belmefen.sdk.R

class NotificationCategoryRegistrar {
    /**
     * A single empty Intent with no component, action or extras, shared by the second action of
     * two categories. Both actions therefore point at the same object.
     */
    val placeholderIntent = Intent()

    /**
     * Each call adds all eleven categories again with the same keys. What happens to duplicates is
     * up to NotificationConfig.addCategory.
     */
    fun configure(notificationConfig: NotificationConfig) {
        // The first button gets a null Intent and the second gets placeholderIntent.
        // "accept_decline" below follows the same pattern.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_yes_no")
                .addAction(R.drawable.bg_notification, "Yes", null, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.bg_notification, "No", placeholderIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_accept_decline")
                .addAction(R.drawable.bg_notification, "Accept", null, PendingIntent.FLAG_UPDATE_CURRENT)
                .addAction(R.drawable.bg_notification, "Decline", placeholderIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        // From here to the end, every category has one action with a null Intent.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_learn_more")
                .addAction(R.drawable.bg_notification, "Learn More", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_next_step")
                .addAction(R.drawable.bg_notification, "Next Step", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_view")
                .addAction(R.drawable.bg_notification, "View", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_shop_now")
                .addAction(R.drawable.bg_notification, "Shop Now", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_add")
                .addAction(R.drawable.bg_notification, "Add", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_watch")
                .addAction(R.drawable.bg_notification, "Watch", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_subscribe")
                .addAction(R.drawable.bg_notification, "Subscribe", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        notificationConfig.addCategory(
            NotificationCategory("st_cat_share")
                .addAction(R.drawable.bg_notification, "Share", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        // This is the last category added. The configuration is complete once this call returns.
        notificationConfig.addCategory(
            NotificationCategory("st_cat_continue")
                .addAction(R.drawable.bg_notification, "Continue", null, PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }
}
