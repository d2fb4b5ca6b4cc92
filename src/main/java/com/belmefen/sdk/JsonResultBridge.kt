/*
 * Passes a JSON result to the optional handler's onSuccess; a null handler ignores it.
 */
package com.belmefen.sdk

import com.belmefen.sdk.internal.callbacks.ResultCallback
import org.json.JSONObject

internal class JsonResultBridge(private val handler: Marigold.MarigoldHandler<JSONObject>?) : ResultCallback<JSONObject> {
    override suspend fun onResult(result: JSONObject) {
        handler?.onSuccess(result)
    }


}
