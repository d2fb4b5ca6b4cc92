package com.belmefen.sdk

import android.content.Context
import com.belmefen.sdk.interfaces.MessageReadListener
import com.belmefen.sdk.interfaces.UnreadMessageCountListener
import com.belmefen.sdk.internal.core.InAppRegistry
import com.belmefen.sdk.model.Message
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class MessageStreamTest : SdkTestBase() {
    private val stream = MessageStream()
    /**
     * Every unread count reported to listeners, in order; the tests read only the newest.
     */
    private val counts = ArrayList<Int>()
    private val countListener = object : UnreadMessageCountListener {
        override fun onUnreadMessageCountUpdated(context: Context, unreadMessageCount: Int) {
            counts.add(unreadMessageCount)
        }
    }

    /**
     * Ids of the messages reported read, in order.
     */
    private val reads = ArrayList<String>()
    private val readListener = object : MessageReadListener {
        override fun onMessageRead(context: Context, message: Message) {
            reads.add(message.messageID)
        }
    }

    @Before
    fun resetRegistry() {
        InAppRegistry.messageCache.clear()
        InAppRegistry.unreadMessageCount = 0
        stream.addUnreadMessageCountListener(countListener)
        stream.addMessageReadListener(readListener)
    }

    @After
    fun dropListener() {
        // Only this test's listeners are removed; the registry's lists persist across tests.
        InAppRegistry.unreadMessageCountListeners.remove(countListener)
        InAppRegistry.messageReadListeners.remove(readListener)
    }

    /**
     * Fetches the stream through the handler form; !! fails the test if success came with null.
     */
    private fun messages(): ArrayList<Message> =
        await(StreamAnswer<ArrayList<Message>>().also { stream.getMessages(it) }).value!!

    private fun serverMessage(id: String) = server.messages(registeredDeviceId()).single { it["id"].asString == id }

    @Test
    fun getMessagesGivesTheStreamAndCachesEachMessage() {
        val messages = messages()
        assertEquals(listOf("welcome", "spring-sale", "release-notes"), messages.map { it.messageID })
        assertEquals("Spring sale", messages[1].title)
        // Two of the three seeds are unread, which is where the unread count of 2 in later tests
        // comes from.
        assertEquals(listOf(false, false, true), messages.map { it.isRead })
        // The seed's notification entry that is no object is dropped; the message still loads.
        assertEquals(listOf("n-welcome"), messages[0].notifications)
        // This checks identity, not equality: the registry caches the very objects handed to the
        // handler.
        assertTrue(InAppRegistry.getCachedMessage("spring-sale") === messages[1])
    }

    @Test
    fun getMessageLoadsFromServerThenFromCache() {
        val loaded = await(StreamAnswer<Message>().also { stream.getMessage("spring-sale", it) }).value!!
        assertEquals("Everything is 20% off this week.", loaded.text)
        // Once cached, the handler is answered at once with the same object.
        val cached = StreamAnswer<Message>().also { stream.getMessage("spring-sale", it) }
        assertTrue(cached.done && cached.value === loaded)
    }

    @Test
    fun messageTheServerDoesNotHoldFailsWithItsHttpCode() {
        // A Message built locally from JSON with only an id, so delete can be tried on a message
        // the server never had.
        val missing = Message("{\"id\":\"no-such-message\"}")
        val get = await(StreamAnswer<Message>().also { stream.getMessage("no-such-message", it) })
        assertEquals(404, (get.error as HttpError).code)
        val delete = await(Answer<Void>().also { stream.deleteMessage(missing, it) })
        assertEquals(404, (delete.error as HttpError).code)
    }

    @Test
    fun getUnreadMessageCountGivesTheServerCountAndTellsListeners() {
        // The count comes from the server. It is also stored in InAppRegistry and pushed to the
        // registered count listener.
        val count = await(StreamAnswer<Int>().also { stream.getUnreadMessageCount(it) })
        assertEquals(2, count.value)
        assertEquals(2, InAppRegistry.unreadMessageCount)
        assertEquals(2, counts.last())
    }

    /** setMessageRead goes through setMessagesRead. */
    @Test
    fun setMessageReadMarksItOnTheServerTellsListenersAndUpdatesTheCount() {
        // messages() also fills the cache, so welcome is the registry's own instance when it is
        // marked read.
        val welcome = messages()[0]
        assertNull(await(Answer<Void>().also { stream.setMessageRead(welcome, it) }).error)
        // The Message object itself is flipped to read, in addition to the server record.
        assertTrue(welcome.isRead)
        assertTrue(serverMessage("welcome")["is_read"].asBoolean)
        assertFalse(serverMessage("spring-sale")["is_read"].asBoolean)
        // The count is 1, not a decrement of the 0 that @Before stored: two unread seeds, less
        // welcome.
        assertEquals(1, InAppRegistry.unreadMessageCount)
        assertEquals(1, counts.last())
        assertEquals(listOf("welcome"), reads)
    }

    @Test
    fun deleteMessageRemovesItFromTheServer() {
        val welcome = messages()[0]
        assertNull(await(Answer<Void>().also { stream.deleteMessage(welcome, it) }).error)
        // The remaining two messages keep their seed order.
        assertEquals(listOf("spring-sale", "release-notes"), server.messages(registeredDeviceId()).map { it["id"].asString })
    }

    @Test
    fun clearMessagesEmptiesServerStreamAndLocalCache() {
        // Loads and caches the stream first, so the test can see clearMessages empty the local
        // cache as well.
        messages()
        val cleared = await(StreamAnswer<Void?>().also { stream.clearMessages(it) })
        assertNull(cleared.error)
        assertTrue(server.messages(registeredDeviceId()).isEmpty())
        assertNull(InAppRegistry.getCachedMessage("welcome"))
    }

    /** The suspend forms run in the caller's coroutine, give failures as a Result; reads and the new count reach their flows. */
    @Test
    fun suspendFormsAnswerInTheCallersCoroutine() = runBlocking {
        // The suspend form returns the list directly and caches it just as the handler form does.
        val messages = stream.getMessages()
        assertTrue(InAppRegistry.getCachedMessage("welcome") === messages[0])
        assertEquals(2, stream.getUnreadMessageCount())
        // UNDISPATCHED runs each collector at once up to its first suspension. Both are therefore
        // subscribed before setMessageRead emits; a collector started later could miss the
        // emission.
        val read = async(start = CoroutineStart.UNDISPATCHED) { stream.messageReadFlow.first() }
        val count = async(start = CoroutineStart.UNDISPATCHED) { stream.unreadMessageCountFlow.first() }
        stream.setMessageRead(messages[0])
        // Each flow emission is a pair whose second element is the message read or the new count.
        assertTrue(read.await().second === messages[0])
        // withTimeout turns a count that never arrives into a failure after 10 s instead of a hang
        // of runBlocking.
        assertEquals(1, withTimeout(10_000) { count.await() }.second)
        assertEquals(1, server.unreadCount(registeredDeviceId()))
        assertEquals(404, (stream.getMessageResult("no-such-message").exceptionOrNull() as HttpError).code)
        // messages[2] is release-notes, so welcome and spring-sale remain.
        stream.deleteMessage(messages[2])
        assertEquals(listOf("welcome", "spring-sale"), server.messages(registeredDeviceId()).map { it["id"].asString })
        stream.clearMessages()
        assertTrue(server.messages(registeredDeviceId()).isEmpty())
    }
}
