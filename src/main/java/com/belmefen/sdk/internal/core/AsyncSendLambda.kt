/*
 * Wraps a device operation in a lazy coroutine on the SDK's IO scope, passes it through
 * messageChannel, then awaits its result, which also starts it if the receiver has not.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.device.DeviceOperation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

internal class AsyncSendLambda<T>(private val core: SdkManager, private val request: DeviceOperation<T>) {
    suspend operator fun invoke(): Result<T> {
        val deferred = core.ioScope.async(start = CoroutineStart.LAZY) {
            FetchResultLambda(request).invoke()
        }
        core.messageChannel.send(deferred)
        return deferred.await()
    }
}
