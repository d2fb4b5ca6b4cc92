/*
 * Runs a device request, then retries it while it fails, with a randomized backoff that grows, and
 * delivers every attempt's outcome to the callbacks. Retries stop once a success arrives or once
 * 120 seconds have passed since request.startNanos. The backoff state lives on the request itself
 * in retryDelayMs, so it is read and changed across runs.
 */
package com.belmefen.sdk.internal.callbacks

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.device.DeviceOperation
import kotlinx.coroutines.delay

class RetryingRequestJob<T>(
    private val request: DeviceOperation<T>,
    private val successCallback: ResultCallback<T>? = null,
    private val errorCallback: ErrorCallback? = null,
) {
    suspend fun run() {
        var result = execute()
        deliver(result)

        while (true) {
            // Elapsed time is measured from request.startNanos, not from when this job started.
            val elapsedMs = (System.nanoTime() - request.startNanos) / 1_000_000
            val delayMs =
                if (elapsedMs <= 120_000L) {
                    // Random delay between half and one and a half times the current retry delay
                    val current = request.retryDelayMs.toDouble()
                    val halfSpread = 0.5 * current
                    val lowest = current - halfSpread
                    // The range width is current + 1, so ms falls between 0.5 and 1.5 times
                    // current; with 2000 it lands in 1000..3000.
                    val ms = ((current + halfSpread - lowest + 1) * Math.random() + lowest).toInt()
                    // Grows by half while under 40000, then jumps to 60000, so 30000 becomes 45000
                    // and then 60000. This happens before the result is checked, so even a
                    // first-try success advances it.
                    request.retryDelayMs =
                        if (request.retryDelayMs < 40_000.0) {
                            (request.retryDelayMs * 1.5).toInt()
                        } else {
                            60_000
                        }
                    ms.toLong()
                } else {
                    -1L
                }
            if (delayMs == -1L) break

            if (result.isFailure) {
                delay(delayMs)
            }

            if (result.isFailure) {
                result = execute()
                deliver(result)
            } else {
                break
            }
        }
    }

    private suspend fun execute(): Result<T> = SdkAccess.sdkManager().executeSafely(request)

    private suspend fun deliver(result: Result<T>) {
        if (result.isSuccess && successCallback != null) {
            successCallback.onResult(result.getOrThrow())
        }
        result.exceptionOrNull()?.let {
            if (errorCallback != null) {
                errorCallback.handleError(it as HttpError)
            }
        }
    }
}
