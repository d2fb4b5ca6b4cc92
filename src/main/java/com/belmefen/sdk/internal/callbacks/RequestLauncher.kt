/*
 * Starts device requests in a caller-supplied coroutine scope and reports the outcome through
 * optional callbacks. Both entry points run the request through the SDK manager's executeSafely,
 * which returns a Result, and launchRetrying hands the work to RetryingRequestJob instead of
 * making one attempt.
 */
package com.belmefen.sdk.internal.callbacks

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.device.DeviceOperation
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * [launch] runs a single attempt in the given scope with no retry.
 */
object RequestLauncher {
    fun <T> launch(
        scope: CoroutineScope,
        coroutineName: String,
        request: DeviceOperation<T>,
        successCallback: ResultCallback<T>? = null,
        errorCallback: ErrorCallback? = null,
        delayInSeconds: Long = -1L,
    ) {
        scope.launch(CoroutineName(coroutineName)) {
            // Any value of zero or below, including the default of -1, starts the attempt at once;
            // a value of 5 waits 5000 ms.
            if (delayInSeconds > 0) {
                delay(delayInSeconds * 1000)
            }

            val result = SdkAccess.sdkManager().executeSafely(request)
            val throwable = result.exceptionOrNull()
            // When there is no callback for the matching outcome, the result is dropped without
            // notice.
            if (throwable == null) {
                successCallback?.onResult(result.getOrThrow())
            } else {
                if (errorCallback != null) {
                    errorCallback.handleError(throwable as HttpError)
                }
            }
        }
    }

    /**
     * Runs the request in the given scope and retries failures, see [RetryingRequestJob].
     */
    fun <T> launchRetrying(
        scope: CoroutineScope,
        request: DeviceOperation<T>,
        successCallback: ResultCallback<T>? = null,
        errorCallback: ErrorCallback? = null,
    ) {
        scope.launch { RetryingRequestJob(request, successCallback, errorCallback).run() }
    }
}
