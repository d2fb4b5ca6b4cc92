package com.belmefen.sdk.internal.device

/**
 * Just fetches a new token without performing any other action.
 */
internal class PlainRequest : DeviceOperation() {
    /**
     * Returns the newly fetched token itself as this operation's result.
     */
    override suspend fun doFetchToken(): String {
        return fetchToken()
    }
}
