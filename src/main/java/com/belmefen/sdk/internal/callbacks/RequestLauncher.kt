package com.belmefen.sdk.internal.callbacks

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.core.Logger2
import com.belmefen.sdk.internal.device.DeviceTokenFetcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs a single attempt in the given scope with no retry.
 */
object RequestLauncher {
    fun launch(
        scope: CoroutineScope,
        coroutineName: String,
        requestRunnable: DeviceTokenFetcher,
        successCallback: ResultCallback? = null,
        errorCallback: ErrorCallback? = null,
    ) {
        scope.launch(CoroutineName(coroutineName)) {
            val delayInSeconds: Long = -1L

            if (delayInSeconds > 0) {
                delay(delayInSeconds * 1000)
            }

            // Exceptions come back as a failed Result rather than being thrown into the coroutine.
            val result = Logger2.sdkManager().executeSafely(requestRunnable)
            val throwable = result.exceptionOrNull()
            // Success is judged by the absence of an exception, so a null result still reaches
            // successCallback.
            if (throwable == null) {
                successCallback?.onResult(result.getOrNull())
            } else {
                if (errorCallback != null) {
                    errorCallback.onError(throwable as HttpError)
                }
            }
        }
    }
}
