package com.belmefen.sdk

import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.app.RemoteInput
import com.belmefen.sdk.internal.messaging.ActionWrapper

/**
 * A named group of actions. LinkedHashSet keeps the order actions were added in and ignores one
 * equal to an action already present.
 */
class NotificationCategory(val name: String) {
    internal val actions: LinkedHashSet<ActionWrapper> = LinkedHashSet()

    /**
     * Adds an action wrapper.
     *
     * @param actionWrapper The wrapper action.
     */
    internal fun addActionWrapper(actionWrapper: ActionWrapper) {

        // Re-adding an equal action changes nothing and keeps its original position.
        actions.add(actionWrapper)
    }

    /**
     * Adds a new wrapper action to the category.
     *
     * @param icon The icon for the action button.
     * @param title The title for the action button.
     * @param actionIntent The intent for the action, or null.
     * @param flags The intent flags, or 0.
     * @return The NotificationCategory instance.
     */
    fun addAction(
        @DrawableRes icon: Int, @NonNull title: CharSequence, @Nullable actionIntent: Intent?,
        flags: Int
    ): NotificationCategory {
        // Same as the full overload, with no remote input.
        return addAction(icon, title, actionIntent, null, flags)
    }

    /**
     * Adds a new wrapper action to the category.
     *
     * @param icon The icon for the action button.
     * @param title The title for the action button.
     * @param actionIntent The intent for the action, or null.
     * @param remoteInput The remote input for the action, or null.
     * @param flags The intent flags, or 0.
     * @return The NotificationCategory instance.
     */
    fun addAction(
        @DrawableRes icon: Int, @NonNull title: CharSequence,
        @Nullable actionIntent: Intent?, @Nullable remoteInput: RemoteInput?,
        flags: Int
    ): NotificationCategory {
        val actionWrapper: ActionWrapper = ActionWrapper().apply {
            label = title
            // The key is the category name, not the title, so every action in one category carries
            // the same key.
            key = this@NotificationCategory.name
            // The icon resource ID doubles as the request code, so two actions with the same icon
            // share a request code.
            requestCode = icon
            this.intent = actionIntent
            this.flags = flags
            this.remoteInput = remoteInput
        }

        addActionWrapper(actionWrapper)

        return this
    }

    companion object {
        const val NOTIFICATION_CATEGORY_YES_NO: String = "st_cat_yes_no"
        const val NOTIFICATION_CATEGORY_ACCEPT_DECLINE: String = "st_cat_accept_decline"
        const val NOTIFICATION_CATEGORY_VIEW: String = "st_cat_view"
        const val NOTIFICATION_CATEGORY_NEXT_STEP: String = "st_cat_next_step"
        const val NOTIFICATION_CATEGORY_SHOP_NOW: String = "st_cat_shop_now"
        const val NOTIFICATION_CATEGORY_LEARN_MORE: String = "st_cat_learn_more"
        const val NOTIFICATION_CATEGORY_ADD: String = "st_cat_add"
        const val NOTIFICATION_CATEGORY_CONTINUE: String = "st_cat_continue"
        const val NOTIFICATION_CATEGORY_SHARE: String = "st_cat_share"
        const val NOTIFICATION_CATEGORY_SUBSCRIBE: String = "st_cat_subscribe"
        const val NOTIFICATION_CATEGORY_WATCH: String = "st_cat_watch"
        const val NOTIFICATION_ACTION_TITLE_YES: String = "Yes"
        const val NOTIFICATION_ACTION_TITLE_NO: String = "No"
        const val NOTIFICATION_ACTION_TITLE_ACCEPT: String = "Accept"
        const val NOTIFICATION_ACTION_TITLE_DECLINE: String = "Decline"
        const val NOTIFICATION_ACTION_TITLE_VIEW: String = "View"
        const val NOTIFICATION_ACTION_TITLE_NEXT_STEP: String = "Next Step"
        const val NOTIFICATION_ACTION_TITLE_SHOP_NOW: String = "Shop Now"
        const val NOTIFICATION_ACTION_TITLE_LEARN_MORE: String = "Learn More"
        const val NOTIFICATION_ACTION_TITLE_ADD: String = "Add"
        const val NOTIFICATION_ACTION_TITLE_CONTINUE: String = "Continue"
        const val NOTIFICATION_ACTION_TITLE_SHARE: String = "Share"
        const val NOTIFICATION_ACTION_TITLE_SUBSCRIBE: String = "Subscribe"
        const val NOTIFICATION_ACTION_TITLE_WATCH: String = "Watch"
    }
}
