package com.belmefen.sdk

import android.content.Context
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.MessageCacheClearer
import com.belmefen.sdk.internal.device.MessageIdsSync
import com.belmefen.sdk.internal.device.MessageLoader
import com.belmefen.sdk.internal.device.MessageDeleter
import com.belmefen.sdk.internal.device.MessagesFetcher
import com.belmefen.sdk.internal.device.UnreadCountFetcher
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Coroutine-based API for [MessageStream].
 */

// --- Fetching ---

suspend fun MessageStream.getMessages(): ArrayList<Message> = getMessagesResult().getOrThrow()

suspend fun MessageStream.getMessagesResult(): Result<ArrayList<Message>> {
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    val result = manager.executeSafely(MessagesFetcher())
    result.onSuccess { messages -> messages.forEach { InAppRegistry.cacheMessage(it) } }
    return result.map { ArrayList(it) }
}

suspend fun MessageStream.getMessage(messageId: String): Message = getMessageResult(messageId).getOrThrow()

suspend fun MessageStream.getMessageResult(messageId: String): Result<Message> {
    InAppRegistry.getCachedMessage(messageId)
        ?.let { return Result.success(it) }
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    val result = manager.executeSafely(MessageLoader(messageId))
    result.onSuccess { InAppRegistry.cacheMessage(it) }
    return result
}

// --- Read state ---

suspend fun MessageStream.setMessageRead(message: Message) {
    setMessageReadResult(message).getOrThrow()
}

suspend fun MessageStream.setMessageReadResult(message: Message): Result<Unit> =
    setMessagesReadResult(listOf(message))

suspend fun MessageStream.setMessagesRead(messages: List<Message>) {
    setMessagesReadResult(messages).getOrThrow()
}

suspend fun MessageStream.setMessagesReadResult(messages: List<Message>): Result<Unit> {
    if (messages.isEmpty()) return Result.success(Unit)
    messages.forEach { it.isRead = true }
    notifyMessagesRead(messages)
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    return manager.executeSafely(MessageIdsSync(messages))
}

// --- Clear ---

suspend fun MessageStream.clearMessages() {
    clearMessagesResult().getOrThrow()
}

suspend fun MessageStream.clearMessagesResult(): Result<Unit> {
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    return manager.executeSafely(MessageCacheClearer())
}

// --- Delete ---

suspend fun MessageStream.deleteMessage(message: Message) {
    deleteMessageResult(message).getOrThrow()
}

suspend fun MessageStream.deleteMessageResult(message: Message): Result<Unit> {
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    return manager.executeSafely(MessageDeleter(message.messageID))
}

// --- Unread count ---

suspend fun MessageStream.getUnreadMessageCount(): Int = getUnreadMessageCountResult().getOrThrow()

suspend fun MessageStream.getUnreadMessageCountResult(): Result<Int> {
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }
    val manager = SdkManager.instance!!
    return manager.executeSafely(UnreadCountFetcher())
}

// --- Flow extensions ---

val MessageStream.messageReadFlow: SharedFlow<Pair<Context, Message>>
    get() = InAppRegistry.messageReadEvents.asSharedFlow()

val MessageStream.unreadMessageCountFlow: SharedFlow<Pair<Context, Int>>
    get() = InAppRegistry.unreadCountEvents.asSharedFlow()
