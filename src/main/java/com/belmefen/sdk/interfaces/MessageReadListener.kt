package com.belmefen.sdk.interfaces

import android.content.Context
import com.belmefen.sdk.model.Message

/**
 * Called when a message is marked as read.
 */
interface MessageReadListener {
    fun onMessageRead(context: Context, message: Message)
}
