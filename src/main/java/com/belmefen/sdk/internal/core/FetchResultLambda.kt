/*
 * Runs a device operation through its error-mapping call and returns that Result as is.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.device.DeviceOperation

internal class FetchResultLambda<T>(private val request: DeviceOperation<T>) {
    suspend operator fun invoke(): Result<T> {
        return request.callWithErrorMapping()
    }
}
