package com.belmefen.sdk.internal.callbacks

/**
 * Receives the result of a successful request.
 */
interface ResultCallback<in T> {
    suspend fun onResult(result: T)
}
