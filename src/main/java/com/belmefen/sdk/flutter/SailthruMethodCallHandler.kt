package com.belmefen.sdk.flutter

import android.net.Uri
import com.google.gson.Gson
import com.belmefen.sdk.EngageBySailthru
import com.belmefen.sdk.Marigold
import com.belmefen.sdk.model.Purchase
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.URI
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles calls on the "marigold_mobile_flutter_sdk_sailthru" channel. Every branch answers the
 * result exactly once, with success, error or notImplemented. Maps arrive as JSON objects and
 * leave as maps.
 */
class SailthruMethodCallHandler : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "setUserEmail" -> engageBySailthru(result)?.also { engageBySailthru ->
                    engageBySailthru.setUserEmail(
                        call.arguments(),
                        voidHandler(MarigoldErrors.ERROR_CODE_USER, result)
                    )
                }

                "setUserId" -> engageBySailthru(result)?.also { engageBySailthru ->
                    engageBySailthru.setUserId(
                        call.arguments(),
                        voidHandler(MarigoldErrors.ERROR_CODE_USER, result)
                    )
                }

                "logEvent" -> call.argument<String>("value")?.also { value ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        // Vars are optional. The event is dispatched without a callback, so
                        // success only means it was handed over.
                        val vars = call.argument<HashMap<String, Any>>("vars")
                        engageBySailthru.logEvent(value, vars?.let { JSONObject(it) })
                        result.success(null)
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_EVENTS,
                    "Event value must be provided",
                    null
                )

                "logPurchase" -> call.arguments<HashMap<String, Any>>()?.also { purchaseMap ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        // A map that does not parse as a Purchase throws JSONException, caught
                        // below.
                        engageBySailthru.logPurchase(
                            Purchase(JSONObject(purchaseMap)),
                            voidHandler(MarigoldErrors.ERROR_CODE_PURCHASES, result)
                        )
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_PURCHASES,
                    "Purchase must be provided",
                    null
                )

                "logAbandonedCart" -> call.arguments<HashMap<String, Any>>()?.also { purchaseMap ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        engageBySailthru.logAbandonedCart(
                            Purchase(JSONObject(purchaseMap)),
                            voidHandler(MarigoldErrors.ERROR_CODE_PURCHASES, result)
                        )
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_PURCHASES,
                    "Abandoned cart must be provided",
                    null
                )

                "setProfileVars" -> call.arguments<HashMap<String, Any>>()?.also { varsMap ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        engageBySailthru.setProfileVars(
                            JSONObject(varsMap),
                            voidHandler(MarigoldErrors.ERROR_CODE_VARS, result)
                        )
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_VARS,
                    "Profile vars must be provided",
                    null
                )

                "getProfileVars" -> engageBySailthru(result)?.also { engageBySailthru ->
                    getProfileVars(engageBySailthru, result)
                }

                "handleSailthruLink" -> call.arguments<String>()?.also { link ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        handleSailthruLink(engageBySailthru, link, result)
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    "Link must be provided",
                    null
                )

                "clearEvents" -> engageBySailthru(result)?.also { engageBySailthru ->
                    engageBySailthru.clearEvents(voidHandler(MarigoldErrors.ERROR_CODE_EVENTS, result))
                }

                "trackImpression" -> call.argument<String>("sectionId")?.also { sectionId ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        // The URL list is optional, as it is for EngageBySailthru.
                        val urls = call.argument<List<String>>("urls")
                        if (urls == null) {
                            engageBySailthru.trackImpression(sectionId, null, trackHandler(result))
                        } else {
                            toURIs(urls, result)?.also { uris ->
                                engageBySailthru.trackImpression(sectionId, uris, trackHandler(result))
                            }
                        }
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    "Section id must be provided",
                    null
                )

                "trackClick" -> call.argument<String>("sectionId")?.also { sectionId ->
                    call.argument<String>("url")?.also { url ->
                        engageBySailthru(result)?.also { engageBySailthru ->
                            toURI(url, result)?.also { uri ->
                                engageBySailthru.trackClick(sectionId, uri, trackHandler(result))
                            }
                        }
                    } ?: result.error(
                        MarigoldErrors.ERROR_CODE_TRACKING,
                        "Url must be provided",
                        null
                    )
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    "Section id must be provided",
                    null
                )

                "trackPageview" -> call.argument<String>("url")?.also { url ->
                    engageBySailthru(result)?.also { engageBySailthru ->
                        // Tags are optional and passed on as given.
                        val tags = call.argument<List<String>>("tags")
                        toURI(url, result)?.also { uri ->
                            engageBySailthru.trackPageview(uri, tags, trackHandler(result))
                        }
                    }
                } ?: result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    "Url must be provided",
                    null
                )

                else -> result.notImplemented()
            }
        } catch (e: JSONException) {
            result.error(e.javaClass.simpleName, e.localizedMessage, e)
            return
        }
    }

    /**
     * EngageBySailthru refuses to be built before startEngine, or with a key of another
     * integration type. The plugin creates this handler when it is attached, which can be before
     * either is settled, so it is built for each call and a refusal answers that call with an
     * error and gives null.
     */
    private fun engageBySailthru(result: MethodChannel.Result): EngageBySailthru? {
        return try {
            EngageBySailthru()
        } catch (e: IllegalStateException) {
            result.error(
                MarigoldErrors.ERROR_CODE_KEY,
                e.message,
                null
            )
            null
        } catch (e: IllegalArgumentException) {
            result.error(
                MarigoldErrors.ERROR_CODE_KEY,
                e.message,
                null
            )
            null
        }
    }

    /**
     * The result is answered later from onSuccess or onFailure, not before this method returns.
     * The vars reach Dart as a map, or null when there are none.
     */
    private fun getProfileVars(engageBySailthru: EngageBySailthru, result: MethodChannel.Result) {
        engageBySailthru.getProfileVars(object : Marigold.MarigoldHandler<JSONObject> {
            override fun onSuccess(value: JSONObject?) {
                result.success(value?.let { convertJsonToMap(it.toString()) })
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_VARS,
                    error.message,
                    null
                )
            }
        })
    }

    /**
     * The decoded link is answered at once, as EngageBySailthru returns it before its request
     * reports, so the request's own outcome is not passed on. A link that is not a Sailthru link
     * is answered with an error and no request is made.
     */
    private fun handleSailthruLink(
        engageBySailthru: EngageBySailthru,
        link: String,
        result: MethodChannel.Result
    ) {
        try {
            val decoded = engageBySailthru.handleSailthruLink(Uri.parse(link), null)
            result.success(decoded?.toString())
        } catch (e: IllegalArgumentException) {
            result.error(
                MarigoldErrors.ERROR_CODE_TRACKING,
                e.message,
                null
            )
        }
    }

    /**
     * A URL that does not parse answers the call with an error and gives null.
     */
    private fun toURI(url: String, result: MethodChannel.Result): URI? {
        return try {
            URI.create(url)
        } catch (e: IllegalArgumentException) {
            result.error(
                MarigoldErrors.ERROR_CODE_TRACKING,
                e.message,
                null
            )
            null
        }
    }

    /**
     * Null after answering an error when one of the URLs does not parse.
     */
    private fun toURIs(urls: List<String>, result: MethodChannel.Result): List<URI>? {
        return urls.map { url -> toURI(url, result) ?: return null }
    }

    /**
     * Answers success(null) in onSuccess, or an error with the given code in onFailure.
     */
    private fun voidHandler(errorCode: String, result: MethodChannel.Result): Marigold.MarigoldHandler<Void?> {
        return object : Marigold.MarigoldHandler<Void?> {
            override fun onSuccess(value: Void?) {
                result.success(null)
            }

            override fun onFailure(error: Error) {
                result.error(
                    errorCode,
                    error.message,
                    null
                )
            }
        }
    }

    private fun trackHandler(result: MethodChannel.Result): EngageBySailthru.TrackHandler {
        return object : EngageBySailthru.TrackHandler {
            override fun onSuccess() {
                result.success(null)
            }

            override fun onFailure(error: Error) {
                result.error(
                    MarigoldErrors.ERROR_CODE_TRACKING,
                    error.message,
                    null
                )
            }
        }
    }

    private fun convertJsonToMap(json: String): HashMap<String, Any>? {
        // Gson parses JSON numbers in an untyped map as Double, so integer fields reach Dart as
        // doubles.
        return Gson().fromJson(json, HashMap::class.java) as HashMap<String, Any>?
    }
}
