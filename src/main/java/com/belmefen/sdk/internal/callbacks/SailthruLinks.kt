package com.belmefen.sdk.internal.callbacks

import android.net.Uri
import android.util.Base64

/**
 * Sailthru click-tracking unwrapping. A Sailthru link is a tracking URL shaped like
 * `https://links.example.com/click/<id>/<destination>/...`; the real destination is base64-encoded
 * (URL-safe, unpadded) in the second path segment after `click`.
 *
 * Returns [Uri.EMPTY] if [uri] is null or has no path, and throws [IllegalArgumentException] if the
 * path isn't a Sailthru click link.
 */
fun decodeSailthruLink(uri: Uri?): Uri {
    uri ?: return Uri.EMPTY
    // The leading "/" yields an empty first segment, so "/click/<id>/<dest>/x" splits to ["",
    // "click", id, dest, "x"].
    val segments = uri.path?.split("/")?.toTypedArray() ?: return Uri.EMPTY

    // Not a sailthru link - no indication to us that we should parse.
    if (segments.size < 5 || segments[1] != "click") {
        throw IllegalArgumentException(
            "handleSailthruLink must be called with a link from a sailthru email. " +
                "These generally come in the form: https://link.your_domain/click/..."
        )
    }

    // Throws IllegalArgumentException if the segment isn't valid URL-safe Base64.
    val decodedBytes = Base64.decode(segments[3], Base64.URL_SAFE or Base64.NO_PADDING)
    val decodedLink = String(decodedBytes, Charsets.UTF_8)

    return Uri.parse(decodedLink)
}
