package com.belmefen.sdk

import com.belmefen.sdk.enums.ImpressionType
import com.belmefen.sdk.interfaces.InAppNotificationTappedListener
import com.belmefen.sdk.interfaces.MessageReadListener
import com.belmefen.sdk.interfaces.UnreadMessageCountListener
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.MessageCacheClearer
import com.belmefen.sdk.internal.device.MessageIdsSync
import com.belmefen.sdk.internal.device.MessageLoader
import com.belmefen.sdk.internal.device.MessageDeleter
import com.belmefen.sdk.internal.device.MessagesFetcher
import com.belmefen.sdk.internal.device.UnreadCountFetcher
import com.belmefen.sdk.internal.event.EventCode
import com.belmefen.sdk.internal.event.SessionEvent
import com.belmefen.sdk.model.Message

/**
 * Listeners and counts are stored in InAppRegistry, not on this instance, so every MessageStream
 * shares them.
 */
class MessageStream {

    interface OnInAppNotificationDisplayListener {
        fun shouldPresentInAppNotification(message: Message): Boolean
    }

    /**
     * Interface responsible for receiving the result of a message stream request.
     */
    interface MessageStreamHandler<T> {
        fun onSuccess(value: T)
        fun onFailure(error: Error)
    }

    /**
     * Interface responsible for receiving callbacks when a message is marked as read.
     */
    interface MessagesReadHandler {
        fun onSuccess()
        fun onFailure(error: Error)
    }

    /**
     * Interface responsible for receiving callbacks when a message is deleted.
     */
    interface MessageDeletedHandler {
        fun onSuccess()
        fun onFailure(error: Error)
    }

    interface MessagesHandler {
        fun onSuccess(messages: ArrayList<Message>)
        fun onFailure(error: Error)
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnInAppNotificationDisplayListener(listener: OnInAppNotificationDisplayListener) {
        InAppRegistry.onInAppNotificationDisplayListener = listener
    }

    /**
     * Passing null clears the listener.
     */
    fun setInAppOnClickListener(listener: InAppNotificationTappedListener?) {
        InAppRegistry.inAppNotificationTappedListener = listener
    }

    public fun addUnreadMessageCountListener(listener: UnreadMessageCountListener) {
        InAppRegistry.unreadMessageCountListeners.add(listener)
    }

    public fun addMessageReadListener(listener: MessageReadListener) {
        InAppRegistry.messageReadListeners.add(listener)
    }

    /**
     * @suppress
     */
    fun setUnreadMessageCount(unreadMessageCount: Int) {
        // Listeners fire only when the count differs and a context exists. The stored count
        // updates either way. Example: stored 3, set 5 with no context, so nobody is notified;
        // setting 5 again later also notifies nobody.
        val context = SdkManager.getInstance().context
        // Listeners are only notified when the count changes
        if (InAppRegistry.unreadMessageCount != unreadMessageCount && context != null) {
            // tryEmit never suspends. If the flow cannot take the value it is not delivered, and
            // the listeners below are still called.
            InAppRegistry.unreadCountEvents.tryEmit(Pair(context, unreadMessageCount))
            for (listener in InAppRegistry.unreadMessageCountListeners) {
                listener.onUnreadMessageCountUpdated(context, unreadMessageCount)
            }
        }
        InAppRegistry.unreadMessageCount = unreadMessageCount
    }

    /**
     * Emits each message flagged read to messageReadFlow and the read listeners. Without a
     * context nobody is notified.
     */
    internal fun notifyMessagesRead(messages: List<Message>) {
        val context = SdkManager.getInstance().context ?: return
        for (m in messages) {
            InAppRegistry.messageReadEvents.tryEmit(Pair(context, m))
            for (listener in InAppRegistry.messageReadListeners) {
                listener.onMessageRead(context, m)
            }
        }
    }

    /**
     * @suppress
     */
    fun getUnreadMessageCount(handler: MessageStreamHandler<Int>?) {
        // The request runs even with a null handler; the result is then discarded.
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "get_unread_count",
            UnreadCountFetcher(),
            IntCallback(handler),
            MessageStreamFailureForwarder(handler)
        )
    }

    /**
     * Retrieves the message with the given ID from the local cache, if it exists,
     * or from the server otherwise.
     *
     * @suppress
     */
    fun getMessage(
        messageId: String,
        messageHandler: MessageStreamHandler<Message>?,
    ) {
        // A cache hit calls the handler synchronously on the caller's thread. A miss calls it
        // later from the request.
        val cached = InAppRegistry.getCachedMessage(messageId)
        if (cached != null) {
            messageHandler?.onSuccess(cached)
        } else {
            RequestLauncher.launch(
                SdkManager.getInstance().mainScope,
                "get_message",
                MessageLoader(messageId),
                SingleMessageCallback(messageHandler),
                MessageStreamFailureRelay(messageHandler)
            )
        }
    }

    /**
     * Logs an impression event for the given message.
     *
     * @suppress
     */
    fun registerMessageImpression(
        type: ImpressionType,
        message: Message,
    ) {
        // The impression code is matched as a string against event code names. With no match,
        // nothing is logged and no error is raised.
        val code = type.code.toString()
        val eventCode = EventCode.all
            .firstOrNull { it.name == code } ?: return

        val sessionEvent = SessionEvent(
            code = eventCode,
            sessionHash = SdkManager.getInstance().messageHandler?.sessionHash?.get(),
            messageId = message.messageID
        )
        SdkManager.getInstance().logSessionEvent(sessionEvent)
    }

    /**
     * @suppress
     */
    fun setMessageRead(
        message: Message,
        handler: MessagesReadHandler?,
    ) {
        setMessagesRead(listOf(message), handler)
    }

    /**
     * @suppress
     */
    fun setMessagesRead(
        messages: List<Message>,
        handler: MessagesReadHandler?,
    ) {
        // An empty list sends no request, and the handler is never called.
        if (messages.isEmpty()) return

        // Messages are flagged read locally before the request. This code does not revert them if
        // the request fails.
        for (m in messages) {
            m.isRead = true
        }
        notifyMessagesRead(messages)

        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "mark_message_read",
            MessageIdsSync(messages),
            ReadCallback(handler),
            MessagesReadErrorAdapter(handler)
        )
    }

    /**
     * @suppress
     */
    fun deleteMessage(
        message: Message,
        handler: MessageDeletedHandler?,
    ) {
        // Only the message ID is sent; this method does not touch the local cache.
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "delete_message",
            MessageDeleter(message.messageID),
            MessageDeletedCollector(handler),
            MessageDeletedErrorAdapter(handler)
        )
    }

    /**
     * @suppress
     */
    fun getMessages(messagesHandler: MessagesHandler?) {
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "get_messages",
            MessagesFetcher(),
            MessagesCallback(messagesHandler),
            MessagesErrorAdapter(messagesHandler)
        )
    }

    /**
     * @suppress
     */
    fun clearMessages(handler: MessageStreamHandler<Void?>?) {
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "clear_device_messages",
            MessageCacheClearer(),
            MessageStreamSuccessCollector(handler),
            MessageStreamErrorAdapter(handler)
        )
    }

    companion object {
        /**
         * Intent extra key that MessageActivity reads to find the message.
         */
        const val EXTRA_MESSAGE_ID: String = "com.belmefen.sdk.MESSAGE_ID"
    }
}
