package com.belmefen.sdk

import android.net.Uri
import com.belmefen.sdk.internal.core.ApiEndpoints
import com.belmefen.sdk.model.Purchase
import com.belmefen.sdk.model.PurchaseItem
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI
import java.util.Base64
import java.util.concurrent.TimeUnit

class EngageBySailthruTest : SdkTestBase() {
    private val engage by lazy { EngageBySailthru() }

    /**
     * Passes a fresh Answer to the call and waits until the handler has been answered. It fails
     * the test if that answer was an error rather than a success.
     */
    private fun done(call: (Answer<Void?>) -> Unit) = assertNull(await(Answer<Void?>().also(call)).error)

    /**
     * A new Purchase on each call, so logPurchase and logAbandonedCart each get their own object.
     * The recorded-purchase test checks the item's id "mug-1" and its quantity 2.
     */
    private fun purchase() = Purchase(arrayListOf(PurchaseItem(2, "Mug", 1250, "mug-1", URI("https://shop.example/mug"))))

    /** An email click-tracking link to [host] whose destination is [destination]. */
    private fun sailthruLink(host: MockWebServer, destination: String): Uri {
        // URL-safe Base64 without '=' padding keeps the destination usable as one path segment.
        // For example, a 20-byte destination encodes to 27 characters instead of 28.
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(destination.toByteArray())
        // The link has the form /click/42/<encoded>/x on the link host. handleSailthruLink must
        // return the decoded middle segment and send its click to this same path.
        return Uri.parse("http://localhost:${host.port}/click/42/$encoded/x")
    }

    @Test
    fun userEmailAndIdAreSetOnTheDeviceAndNullClearsThem() {
        done { engage.setUserEmail("reader@example.com", it) }
        done { engage.setUserId("user-7", it) }
        val device = server.device(registeredDeviceId())
        assertEquals("reader@example.com", device["user_email"].asString)
        assertEquals("user-7", device["user_id"].asString)
        // Null clears the field by storing it as JSON null. If the key were dropped instead, the
        // next line would fail on a missing value.
        done { engage.setUserEmail(null, it) }
        assertTrue(server.device(registeredDeviceId())["user_email"].isJsonNull)
    }

    @Test
    fun purchaseAndAbandonedCartAreRecorded() {
        done { engage.logPurchase(purchase(), it) }
        done { engage.logAbandonedCart(purchase(), it) }
        val (bought, abandoned) = server.purchases(registeredDeviceId())
        assertEquals("mug-1", bought["items"].asJsonArray[0].asJsonObject["id"].asString)
        assertEquals(2, bought["items"].asJsonArray[0].asJsonObject["qty"].asInt)
        // A completed purchase carries no incomplete key at all, while the abandoned cart is sent
        // with incomplete set to true.
        assertTrue(!bought.has("incomplete"))
        assertTrue(abandoned["incomplete"].asBoolean)
    }

    @Test
    fun profileVarsAreStoredAndReadBack() {
        done { engage.setProfileVars(JSONObject().put("tier", "gold").put("visits", 3), it) }
        assertEquals("gold", server.vars(registeredDeviceId())["tier"].asString)
        // The getter answers with the JSONObject as the success value; !! fails the test if
        // success came with null.
        val vars = await(Answer<JSONObject>().also { engage.getProfileVars(it) }).value!!
        assertEquals("gold", vars.getString("tier"))
        assertEquals(3, vars.getInt("visits"))
    }

    @Test
    fun sailthruLinkIsDecodedAndItsClickIsSentToTheOriginalLink() {
        // A second MockWebServer plays the link host. Its three queued replies answer the three
        // clicks below in order: 200, 410 with a body, then 200.
        MockWebServer().use { links ->
            links.enqueue(MockResponse().setResponseCode(200))
            links.enqueue(MockResponse().setResponseCode(410).setBody("gone"))
            links.enqueue(MockResponse().setResponseCode(200))
            // The link's query names the devices API; the link host is still another host.
            val link = Uri.parse("${sailthruLink(links, "https://shop.example/spring?ref=mail")}?from=${ApiEndpoints.baseUrl}/")
            val clicked = Answer<Void?>()
            // The decoded destination is returned at once by the call itself; the click's outcome
            // arrives later through the handler.
            assertEquals(Uri.parse("https://shop.example/spring?ref=mail"), engage.handleSailthruLink(link, clicked))
            assertNull(await(clicked).error)
            // takeRequest returns null after one second without a request, so !! turns a click
            // that was never sent into a failure.
            val sent = links.takeRequest(1, TimeUnit.SECONDS)!!
            // encodedPath excludes the query, so only the /click/... path is compared with the
            // link's path.
            assertEquals(link.path, sent.requestUrl.encodedPath())
            // The app's credentials go only to the devices API.
            assertNull(sent.getHeader("Authorization"))
            // A failed click reaches the handler with the link host's status.
            val failed = await(Answer<Void?>().also { engage.handleSailthruLink(link, it) })
            assertEquals(410, (failed.error as HttpError).code)
            // The failed reply was released, so the next click goes over the same connection.
            done { engage.handleSailthruLink(link, it) }
            // Consumes the request of the 410 click so that the next takeRequest yields the third
            // click.
            links.takeRequest(1, TimeUnit.SECONDS)
            // MockWebServer numbers requests per connection from 0. Sequence 2 therefore means the
            // third click reused the connection of the first two; a new connection would restart
            // the count at 0.
            assertEquals(2, links.takeRequest(1, TimeUnit.SECONDS)!!.sequenceNumber)
            // A plain destination URL that is not a tracking link is refused by a synchronous
            // IllegalArgumentException. It is not reported through the handler, which is null
            // here.
            assertThrows(IllegalArgumentException::class.java) {
                engage.handleSailthruLink(Uri.parse("https://shop.example/spring"), null)
            }
        }
    }

    @Test
    fun clearEventsDropsTheDevicesCustomEvents() {
        engage.logEvent("viewed-sale")
        waitUntil { server.customEvents(registeredDeviceId()).isNotEmpty() }
        done { engage.clearEvents(it) }
        assertTrue(server.customEvents(registeredDeviceId()).isEmpty())
    }

    @Test
    fun impressionClickAndPageviewAreTracked() {
        done { engage.trackImpression("section-1", listOf(URI("https://shop.example/a"), URI("https://shop.example/b")), it) }
        done { engage.trackClick("section-1", URI("https://shop.example/a"), it) }
        done { engage.trackPageview(URI("https://shop.example/page"), listOf("shoes", "sale"), it) }
        val (impression, click, pageview) = server.trackEvents(registeredDeviceId())
        assertEquals("impression", impression["type"].asString)
        assertEquals("section-1", impression["section_id"].asString)
        // Comparing the array's JSON text checks the URLs, their order and their serialized form
        // at once.
        assertEquals("[\"https://shop.example/a\",\"https://shop.example/b\"]", impression["urls"].toString())
        assertEquals(listOf("click", "section-1", "https://shop.example/a"),
            listOf(click["type"].asString, click["section_id"].asString, click["url"].asString))
        assertEquals(listOf("pageview", "https://shop.example/page", "[\"shoes\",\"sale\"]"),
            listOf(pageview["type"].asString, pageview["url"].asString, pageview["tags"].toString()))
    }

    @Test
    fun keyOfAnotherIntegrationTypeIsRefused() {
        val key = JSONObject().put("key", "test-app-key-0001").put("url", ApiEndpoints.baseUrl)
            .put("integration_type", "shared_service")
        Marigold().startEngine(app, "sdkKey:" + Base64.getEncoder().encodeToString(key.toString().toByteArray()))
        // The constructor itself throws, so no call on the facade is needed to see the refusal.
        assertThrows(IllegalArgumentException::class.java) { EngageBySailthru() }
    }

    /** The suspend forms give the decoded link only once the click succeeded, failures as a Result. */
    @Test
    fun suspendFormsAnswerInTheCallersCoroutine() = runBlocking {
        // Suspend calls return only after the server has answered, so the reads right after them
        // need no polling.
        engage.setUserEmail("reader@example.com")
        engage.setProfileVars(JSONObject().put("tier", "gold"))
        assertEquals("gold", engage.getProfileVars().getString("tier"))
        assertEquals("reader@example.com", server.device(registeredDeviceId())["user_email"].asString)
        MockWebServer().use { links ->
            links.enqueue(MockResponse().setResponseCode(404))
            // The Result form returns once the click has finished, carrying the link host's 404 as
            // an HttpError instead of throwing it.
            val clicked = engage.handleSailthruLinkResult(sailthruLink(links, "https://shop.example/"))
            assertEquals(404, (clicked.exceptionOrNull() as HttpError).code)
        }
    }
}
