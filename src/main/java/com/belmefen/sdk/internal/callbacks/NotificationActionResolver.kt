package com.belmefen.sdk.internal.callbacks

import android.app.Activity
import com.belmefen.sdk.enums.NotificationActionState
import com.belmefen.sdk.internal.messaging.ActionWrapper

internal object NotificationActionResolver {
    /**
     * Resolve action state based on whether the notification should open an Activity.
     */
    fun resolveActionState(replyData: ActionWrapper): NotificationActionState {
        // With no intent there is nothing to inspect, so the action is treated as opening the app.
        val intent = replyData.intent ?: return NotificationActionState.ACTION_STATE_FOREGROUND

        // Only an explicit component naming an Activity subclass counts as foreground; no
        // component, another class type, or a class that cannot be loaded gives background.
        val className = intent.component?.className
        if (className != null) {
            try {
                if (Activity::class.java.isAssignableFrom(Class.forName(className))) {
                    return NotificationActionState.ACTION_STATE_FOREGROUND
                }
            } catch (e: ClassNotFoundException) {
                // Class not found, default to background
            }
        }
        return NotificationActionState.ACTION_STATE_BACKGROUND
    }
}
