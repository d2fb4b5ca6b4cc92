/*
 * Holds one notification action's label, key, flags, request code, intent and remote input.
 * Equality and hashCode use only label, so two wrappers with the same label count as duplicates in
 * sets.
 */
package com.belmefen.sdk.internal.messaging

import android.content.Intent
import androidx.core.app.RemoteInput

internal class ActionWrapper {
    var label: CharSequence = ""
    var key: String = ""
    var flags: Int = 0
    var requestCode: Int = 0
    var intent: Intent? = null
    var remoteInput: RemoteInput? = null

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is ActionWrapper) {
            return false
        }
        return label == other.label
    }

    override fun hashCode(): Int {
        return label.hashCode() + 770
    }
}
