package com.belmefen.sdk.interfaces

import android.content.Context
import android.os.Bundle

/**
 * Decides whether a received notification is shown; returning true keeps it silent.
 */
interface NotificationSilencer {
    fun isSilent(context: Context, bundle: Bundle): Boolean
}
