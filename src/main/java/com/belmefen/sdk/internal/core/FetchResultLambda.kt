package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.device.DeviceTokenFetcher

/**
 * Runs the fetcher's request; AsyncSendLambda wraps this in a lazy deferred.
 */
internal class FetchResultLambda(private val request: DeviceTokenFetcher) {
    suspend operator fun invoke(): Result<Any> {
        return request.callWithErrorMapping()
    }
}
