package com.belmefen.sdk.internal.core

import com.belmefen.sdk.MessageStream
import com.belmefen.sdk.interfaces.InAppNotificationTappedListener
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal object InAppRegistry {
    var count = 0
    var enabled: Boolean = true
        private set

    val pendingIds = HashSet<String>()
    val handledIds = HashSet<String>()

    // Cache of in-app messages keyed by message ID
    private val messageCache = Collections.synchronizedMap(HashMap<String, Message>())

    /**
     * One slot each; setting a new listener replaces the previous one.
     */
    var displayListener: MessageStream.OnInAppNotificationDisplayListener? = null
    var tapListener: InAppNotificationTappedListener? = null

    // No replay, bounded buffer that drops the oldest event on overflow.
    val displayEvents = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 5,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Same policy as displayEvents: tryEmit never fails, but a slow collector loses events beyond
     * five buffered.
     */
    val tapEvents = MutableSharedFlow<Any>(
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
