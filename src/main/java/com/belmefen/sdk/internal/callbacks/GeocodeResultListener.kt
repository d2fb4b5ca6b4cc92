/*
 * Bridges Geocoder's asynchronous callback to a waiting coroutine by resuming it once with the
 * addresses.
 */
package com.belmefen.sdk.internal.callbacks

import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class GeocodeResultListener(
    private val continuation: CancellableContinuation<List<Address>>,
) : Geocoder.GeocodeListener {
    /**
     * Errors resume with an empty list, the same as finding no address.
     */
    override fun onError(errorMessage: String?) {
        continuation.resume(emptyList())
    }

    override fun onGeocode(addressList: MutableList<Address>) {
        continuation.resume(addressList)
    }
}
