package com.belmefen.sdk.internal.callbacks

import android.util.Base64
import org.json.JSONObject

/**
 * Base64 <-> JSON helpers using the default Base64 flags.
 */
fun JSONObject.toBase64(): String {
    // Base64.DEFAULT wraps the output at 76 characters per line and ends it with a newline, so
    // long payloads come back multi-line.
    val bytes = toString().toByteArray(Charsets.UTF_8)
    return String(Base64.encode(bytes, Base64.DEFAULT), Charsets.UTF_8)
}

/**
 * Decodes this Base64 string into a [JSONObject], or returns null if it can't be decoded or parsed.
 */
fun String.fromBase64(): JSONObject? {
    // Invalid Base64 and malformed JSON both end up as null.
    return try {
        val bytes = Base64.decode(this, Base64.DEFAULT)
        JSONObject(String(bytes, Charsets.UTF_8))
    } catch (e: Exception) {
        null
    }
}
