/*
 * Empties the local in-app message cache, then returns the "message_stream" key, so DeviceClearer
 * also asks the server to clear it.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.InAppRegistry
import org.json.JSONArray

internal class MessageCacheClearer : DeviceClearer() {

    override fun clearKeys(): JSONArray {
        // Locks the cache itself, so any code that synchronizes on it never sees a half-cleared
        // cache.
        synchronized(InAppRegistry.messageCache) {
            InAppRegistry.messageCache.clear()
        }
        return JSONArray().apply { put("message_stream") }
    }
}
