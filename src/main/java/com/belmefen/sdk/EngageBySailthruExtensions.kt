/*
 * Exposes the SDK's public tracking, purchase, user-identity, deep-link and profile-variable calls
 * as suspend extensions on EngageBySailthru, in two layers. Each "Result" variant builds a request
 * object (an impression payload, PurchaseSync, UserEmailSync and so on) and passes it to
 * SdkManager.getInstance().executeSafely, which returns a Result. Each throwing variant calls its
 * Result counterpart and unwraps it with getOrThrow. The three tracking calls first require
 * startEngine() to have set impressionPayloads on the shared SdkManager.
 */
package com.belmefen.sdk

import android.net.Uri
import com.belmefen.sdk.internal.callbacks.decodeSailthruLink
import com.belmefen.sdk.internal.core.ImpressionPayloads
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.EventsClearer
import com.belmefen.sdk.internal.device.PurchaseSync
import com.belmefen.sdk.internal.device.UriRequest
import com.belmefen.sdk.internal.device.UserEmailSync
import com.belmefen.sdk.internal.device.UserIdSync
import com.belmefen.sdk.internal.device.VariablesSender
import com.belmefen.sdk.internal.device.VarsFetcher
import com.belmefen.sdk.model.Purchase
import org.json.JSONObject
import java.net.URI

// ── Full-Result variants ──────────────────────────────────────────────────────

public suspend fun EngageBySailthru.trackClickResult(sectionId: String, url: URI): Result<Unit> {
    // The manager is fetched only for this precondition. checkNotNull throws IllegalStateException
    // directly, outside executeSafely, so calling before startEngine() throws even from this
    // Result-returning variant instead of returning a failure.
    val manager = SdkManager.getInstance()
    checkNotNull(manager.impressionPayloads) {
        "trackClickResult() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
    }
    // The "type" entry marks this payload as a click. A pageview uses the same map shape but with
    // tags instead of section_id.
    val payload = ImpressionPayloads.buildPayload(
        hashMapOf(
            "section_id" to sectionId,
            "url" to url.toString(),
            "type" to "click",
        ),
    )
    return SdkManager.getInstance().executeSafely(payload)
}

public suspend fun EngageBySailthru.trackPageviewResult(url: URI, tags: List<String>): Result<Unit> {
    val manager = SdkManager.getInstance()
    checkNotNull(manager.impressionPayloads) {
        "trackPageviewResult() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
    }
    // The tags list is stored as the map value unchanged, and an empty list is passed through
    // as-is.
    val payload = ImpressionPayloads.buildPayload(
        hashMapOf(
            "url" to url.toString(),
            "tags" to tags,
            "type" to "pageview",
        ),
    )
    return SdkManager.getInstance().executeSafely(payload)
}

public suspend fun EngageBySailthru.trackImpressionResult(sectionId: String, urls: List<URI>): Result<Unit> {
    val manager = SdkManager.getInstance()
    checkNotNull(manager.impressionPayloads) {
        "trackImpressionResult() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method."
    }
    // Unlike click and pageview, impressions go through buildImpressionPayload, which takes the
    // section and the URI list directly instead of a prepared map.
    val payload = ImpressionPayloads.buildImpressionPayload(sectionId, urls)
    return SdkManager.getInstance().executeSafely(payload)
}

public suspend fun EngageBySailthru.logPurchaseResult(purchase: Purchase): Result<Unit> =
    SdkManager.getInstance().executeSafely(PurchaseSync(purchase))

public suspend fun EngageBySailthru.logAbandonedCartResult(purchase: Purchase): Result<Unit> {
    // This mutates the caller's Purchase before the sync. The flag stays true after return,
    // whether the request succeeds or fails, so reusing the same object for logPurchase would
    // still send it as incomplete.
    purchase.incomplete = true
    return SdkManager.getInstance().executeSafely(PurchaseSync(purchase))
}

public suspend fun EngageBySailthru.setUserEmailResult(userEmail: String): Result<Unit> =
    SdkManager.getInstance().executeSafely(UserEmailSync(userEmail))

public suspend fun EngageBySailthru.setUserIdResult(userId: String): Result<Unit> =
    SdkManager.getInstance().executeSafely(UserIdSync(userId))

public suspend fun EngageBySailthru.handleSailthruLinkResult(uri: Uri): Result<Uri> {
    // Decoding happens before the request is sent. map then discards the request's own value, so a
    // successful Result carries the decoded link, while a failed request yields the failure and no
    // link.
    val decoded = decodeSailthruLink(uri)
    return SdkManager.getInstance().executeSafely(UriRequest(uri)).map { decoded }
}

public suspend fun EngageBySailthru.clearEventsResult(): Result<Unit> =
    SdkManager.getInstance().executeSafely(EventsClearer())

/**
 * The fetched profile variables come back as the Result's value, not through a callback.
 */
public suspend fun EngageBySailthru.getProfileVarsResult(): Result<JSONObject> =
    SdkManager.getInstance().executeSafely(VarsFetcher())

public suspend fun EngageBySailthru.setProfileVarsResult(vars: JSONObject): Result<Unit> =
    SdkManager.getInstance().executeSafely(VariablesSender(vars))

// ── Throwing variants ─────────────────────────────────────────────────────────

public suspend fun EngageBySailthru.trackClick(sectionId: String, url: URI) {
    // getOrThrow rethrows whatever failure executeSafely captured. The not-started precondition
    // error propagates from the Result call itself.
    trackClickResult(sectionId, url).getOrThrow()
}

public suspend fun EngageBySailthru.trackPageview(url: URI, tags: List<String>) {
    trackPageviewResult(url, tags).getOrThrow()
}

public suspend fun EngageBySailthru.trackImpression(sectionId: String, urls: List<URI>) {
    trackImpressionResult(sectionId, urls).getOrThrow()
}

public suspend fun EngageBySailthru.logPurchase(purchase: Purchase) {
    logPurchaseResult(purchase).getOrThrow()
}

public suspend fun EngageBySailthru.logAbandonedCart(purchase: Purchase) {
    logAbandonedCartResult(purchase).getOrThrow()
}

public suspend fun EngageBySailthru.setUserEmail(userEmail: String) {
    setUserEmailResult(userEmail).getOrThrow()
}

public suspend fun EngageBySailthru.setUserId(userId: String) {
    setUserIdResult(userId).getOrThrow()
}

/**
 * Returns the decoded link on success, matching handleSailthruLinkResult.
 */
public suspend fun EngageBySailthru.handleSailthruLink(uri: Uri): Uri =
    handleSailthruLinkResult(uri).getOrThrow()

public suspend fun EngageBySailthru.clearEvents() {
    clearEventsResult().getOrThrow()
}

/**
 * Returns the fetched JSONObject, or throws the captured failure.
 */
public suspend fun EngageBySailthru.getProfileVars(): JSONObject =
    getProfileVarsResult().getOrThrow()

public suspend fun EngageBySailthru.setProfileVars(vars: JSONObject) {
    setProfileVarsResult(vars).getOrThrow()
}
