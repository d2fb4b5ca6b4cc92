package com.belmefen.sdk.internal.core

import android.content.Context
import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.interfaces.InAppNotificationTappedListener
import com.belmefen.sdk.interfaces.MessageReadListener
import com.belmefen.sdk.interfaces.UnreadMessageCountListener
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal object InAppRegistry {
    var unreadMessageCount = 0
    var enabled: Boolean = true

    val unreadMessageCountListeners = HashSet<UnreadMessageCountListener>()
    val messageReadListeners = HashSet<MessageReadListener>()

    // Cache of in-app messages keyed by message ID
    val messageCache = Collections.synchronizedMap(HashMap<String, Message>())

    /**
     * One slot each; setting a new listener replaces the previous one.
     */
    var onInAppNotificationDisplayListener: MessageStream.OnInAppNotificationDisplayListener? = null
    var inAppNotificationTappedListener: InAppNotificationTappedListener? = null

    // No replay, bounded buffer that drops the oldest event on overflow.
    val messageReadEvents = MutableSharedFlow<Pair<Context, Message>>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Same policy as messageReadEvents: tryEmit never fails, but a slow collector loses events beyond
     * five buffered.
     */
    val unreadCountEvents = MutableSharedFlow<Pair<Context, Int>>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Caches an in-app message by its message ID for later retrieval.
     * @param message The in-app message to cache
     */
    internal fun cacheMessage(message: Message) {
        // Locks the map object itself, the same monitor its own methods use.
        synchronized(messageCache) {
            // A repeated messageID overwrites the earlier message.
            messageCache[message.messageID] = message
        }
    }

    /**
     * Retrieves a cached in-app message by its message ID.
     * @param messageId The message ID to look up
     * @return The cached message, or null if not found
     */
    internal fun getCachedMessage(messageId: String): Message? {
        synchronized(messageCache) {
            return messageCache[messageId]
        }
    }
}
