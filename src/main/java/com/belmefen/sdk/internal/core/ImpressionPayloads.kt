/*
 * Builds impression tracking events. buildImpressionPayload puts the section id, the URLs as
 * strings and the type "impression" into a map. buildPayload then adds the current notification id
 * and wraps the map as JSON in a TrackEventSender.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.device.TrackEventSender
import java.net.URI
import org.json.JSONObject

internal class ImpressionPayloads {
    companion object {
    fun buildPayload(params: HashMap<String, Any?>): TrackEventSender {
        // This writes into the caller's map. The safe calls give null when there is no message
        // handler or no notification id.
        params["notification_id"] = SdkManager.getInstance().messageHandler?.notificationId?.get()
        return TrackEventSender(JSONObject(params))
    }

    fun buildImpressionPayload(
        sectionId: String,
        urls: List<URI>?
    ): TrackEventSender {
        val params = HashMap<String, Any?>()
        params["section_id"] = sectionId

        val urlStrings: MutableList<String> = ArrayList()
        // A null list and an empty list both give an empty "urls" list, so the key is always set.
        if (urls != null && !urls.isEmpty()) {
            for (url in urls) {
                urlStrings.add(url.toString())
            }
        }

        params["urls"] = urlStrings
        params["type"] = "impression"

        return buildPayload(params)
    }
    }
}
