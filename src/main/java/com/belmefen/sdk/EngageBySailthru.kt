package com.belmefen.sdk

import android.net.Uri
import com.belmefen.sdk.Marigold.MarigoldHandler
import com.belmefen.sdk.enums.EventSource
import com.belmefen.sdk.internal.callbacks.RequestLauncher
import com.belmefen.sdk.internal.callbacks.toBase64
import com.belmefen.sdk.internal.callbacks.decodeSailthruLink
import com.belmefen.sdk.internal.core.ImpressionPayloads
import com.belmefen.sdk.internal.core.IntegrationType
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.EventsClearer
import com.belmefen.sdk.internal.device.PurchaseSync
import com.belmefen.sdk.internal.device.UriRequest
import com.belmefen.sdk.internal.device.UserEmailSync
import com.belmefen.sdk.internal.device.UserIdSync
import com.belmefen.sdk.internal.device.VariablesSender
import com.belmefen.sdk.internal.device.VarsFetcher
import com.belmefen.sdk.internal.event.CustomEvent
import com.belmefen.sdk.model.Purchase
import org.json.JSONObject
import java.net.URI

/**
 * Core interface to access the SDK's tools & features.
 * Use [EngageBySailthru] to grab user's events, profile variables, and more.
 */
class EngageBySailthru {

    /**
     * Set user's email address.
     *
     * @param userEmail [String]: A valid email address.
     * @param handler [MarigoldHandler] to handle result.
     */
    fun setUserEmail(userEmail: String?, handler: MarigoldHandler<Void?>?
    ) {
        val manager = SdkManager.getInstance()
        // The request runs on the manager's main scope. A null handler still sends the email but
        // drops the result.
        RequestLauncher.launch(
            manager.mainScope,
            "set_user_email",
            UserEmailSync(userEmail),
            UnitNotifyBridge(handler),
            MarigoldFailureRelay(handler)
        )
    }

    /**
     * Set a client-side user id or username.
     *
     * @param userId [String]: ID of the logged in user.
     * @param handler [MarigoldHandler] to handle result.
     */
    fun setUserId(userId: String?, handler: MarigoldHandler<Void?>?
    ) {
        val manager = SdkManager.getInstance()
        RequestLauncher.launch(
            manager.mainScope,
            "set_user_id",
            UserIdSync(userId),
            UnitDoneBridge(handler),
            MarigoldFailureForwarder(handler)
        )
    }

    /**
     * Log a custom event with optional JSONObject attachment
     *
     * @param value [String]: label of the event that will go into triggers.
     * @param vars  Nullable [JSONObject]: optional extra payload.
     */
    /**
     * Log a custom event
     *
     * @param value [String]: label of the event that will go into triggers.
     */
    @JvmOverloads
    fun logEvent(value: String, vars: JSONObject? = null) {
        // An empty label is dropped silently: no event is dispatched and nothing is thrown.
        if (value.length == 0) return
        // Extra vars travel Base64-encoded. With null vars the event carries no payload rather
        // than an empty object.
        val customEvent = CustomEvent(
            value,
            EventSource.SOURCE_ST_MOBILE,
            vars?.toBase64()
        )
        SdkManager.getInstance().dispatchEvent(customEvent)
    }

    /**
     * Log a custom event
     *
     * @param source [EventSource]: source of the event (e.g. ST Mobile)
     * @param value  [String]: value/label of the event
     */
    fun logEvent(source: EventSource, value: String) {
        // The same empty-label rule as the other overload. This one never attaches vars.
        if (value.length == 0) return
        val customEvent = CustomEvent(value, source)
        SdkManager.getInstance().dispatchEvent(customEvent)
    }

    /**
     * Log a cart event
     *
     * @param purchase [Purchase]: purchase to log
     * @param handler [MarigoldHandler] for callbacks or `null`.
     */
    fun logPurchase(purchase: Purchase, handler: MarigoldHandler<Void?>?
    ) {
        val manager = SdkManager.getInstance()
        RequestLauncher.launch(
            manager.mainScope,
            "log_purchase",
            PurchaseSync(purchase),
            UnitCompletionBridge(handler),
            MarigoldErrorAdapter(
                handler
            )
        )
    }

    /**
     * Log an abandoned cart
     * @see Purchase.setIncomplete
     *
     * @param purchase [Purchase]: purchase to log
     * @param handler [MarigoldHandler] for callbacks or `null`.
     */
    fun logAbandonedCart(purchase: Purchase, handler: MarigoldHandler<Void?>?
    ) {
        // This mutates the caller's Purchase. The incomplete flag stays set after the call, so
        // reusing the object for a real purchase logs it as abandoned.
        purchase.incomplete = true
        this.logPurchase(purchase, handler)
    }

    /**
     * Set user's profile variables (demographics, last purchase, etc).
     *
     * @param vars [JSONObject]: variables to set
     * @param handler [MarigoldHandler] to handle result.
     */
    fun setProfileVars(vars: JSONObject?, handler: MarigoldHandler<Void?>?
    ) {
        val manager = SdkManager.getInstance()
        RequestLauncher.launch(
            manager.mainScope,
            "set_profile_vars",
            VariablesSender(vars),
            UnitCompletionBridge(handler),
            MarigoldErrorAdapter(
                handler
            )
        )
    }

    /**
     * Read user's profile variables (demographics, last purchase, etc).
     *
     * @param handler [MarigoldHandler] for results.
     */
    fun getProfileVars(handler: MarigoldHandler<JSONObject>?
    ) {
        val manager = SdkManager.getInstance()
        RequestLauncher.launch(
            manager.mainScope,
            "get_profile_vars",
            VarsFetcher(),
            JsonResultBridge(handler),
            MarigoldErrorAdapter(handler)
        )
    }

    /**
     * Open/decode the link
     *
     * @param uri     [Uri]: click-thru from an email
     * @param handler [MarigoldHandler] for results
     */
    @Throws(IllegalArgumentException::class)
    fun handleSailthruLink(uri: Uri, handler: MarigoldHandler<Void?>?
    ): Uri? {
        // Decoding happens first and synchronously. If it throws IllegalArgumentException, no
        // request is launched.
        val decoded: Uri = decodeSailthruLink(uri)
        val manager = SdkManager.getInstance()
        // The request carries the original link, not the decoded one.
        RequestLauncher.launch(
            manager.mainScope,
            "handle_sailthru_link",
            UriRequest(uri),
            UnitSuccessBridge(handler),
            MarigoldErrorAdapter(handler)
        )
        // The decoded Uri is returned at once, before the request reports success or failure to
        // the handler.
        return decoded
    }

    /**
     * Clear current device's events for non-session-based triggers
     *
     * @param handler [MarigoldHandler] for results
     */
    fun clearEvents(handler: MarigoldHandler<Void?>?) {
        val manager = SdkManager.getInstance()
        RequestLauncher.launch(
            manager.mainScope,
            "clear_device_events",
            EventsClearer(),
            UnitCompletionBridge(handler),
            MarigoldErrorAdapter(handler)
        )
    }

    /**
     * Track impressions of **seamless** messages
     *
     * @param sectionId section id to log
     * @param urls      Uris of the impressions
     * @param handler   [TrackHandler] for success or [Error] info
     */
    fun trackImpression(sectionId: String, urls: List<URI>?, handler: TrackHandler?
    ) {
        val manager = SdkManager.getInstance()
        // Throws IllegalStateException when network state is null, before any request is built.
        checkNotNull(manager.impressionPayloads) { "trackImpression() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "track_impression",
            ImpressionPayloads.buildImpressionPayload(sectionId, urls),
            TrackSuccessBridge(handler),
            TrackFailureRelay(handler)
        )
    }

    /**
     * Track a click on a **seamless** message
     *
     * @param sectionId section id to log
     * @param url       click url of the impression
     * @param handler   [TrackHandler] for success or [Error] info
     */
    fun trackClick(sectionId: String, url: URI, handler: TrackHandler?) {
        val manager = SdkManager.getInstance()
        checkNotNull(manager.impressionPayloads) { "trackClick() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        // The payload keys are section_id, url and type. A click on a section sends type "click"
        // with the URL as a string.
        val params = HashMap<String, Any?>()
        params["section_id"] = sectionId
        params["url"] = url.toString()
        params["type"] = "click"
        RequestLauncher.launch(
            manager.mainScope,
            "track_click",
            ImpressionPayloads.buildPayload(params),
            TrackCompletionBridge(handler),
            TrackErrorAdapter(handler)
        )
    }

    /**
     * Perform a pageview to trigger behaviours
     *
     * @param url     pageview that is being logged to trigger behaviours
     * @param tags    tags to associate with that pageview
     * @param handler [TrackHandler] for success or [Error] info
     */
    fun trackPageview(url: URI, tags: List<String?>?, handler: TrackHandler?) {
        val manager = SdkManager.getInstance()
        checkNotNull(manager.impressionPayloads) { "trackPageview() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method." }
        val params = HashMap<String, Any?>()
        params["url"] = url.toString()
        // Tags are stored as given, so a null list or null entries go into the payload unchanged.
        params["tags"] = tags
        params["type"] = "pageview"
        RequestLauncher.launch(
            SdkManager.getInstance().mainScope,
            "track_pageview",
            ImpressionPayloads.buildPayload(params),
            TrackNotifyBridge(handler),
            TrackFailureForwarder(handler)
        )
    }

    /**
     * Callback for the track* calls. Exactly one of these is expected per request, and failures
     * arrive as Error.
     */
    interface TrackHandler {
        fun onSuccess()
        fun onFailure(error: Error)
    }

    /**
     * Construction fails fast unless startEngine() has already produced a device key, so every
     * method below can assume the SDK is started.
     */
    init {
        // Make sure there was startup
        val manager = SdkManager.getInstance()
        val settings = manager.sdkSettings
        // An empty key means startup has not run, and this throws IllegalStateException.
        if (settings.key.length <= 0) throw IllegalStateException(
            "startEngine() must be called first. Make sure you're calling startEngine() from your Application's onCreate method."
        )
        // A key from another integration type throws IllegalArgumentException, even when startup
        // succeeded.
        if (settings.provider != IntegrationType.SAILTHRU) throw IllegalArgumentException(
            "EngageBySailthru is unavailable with provided SDK key"
        )
    }
}
