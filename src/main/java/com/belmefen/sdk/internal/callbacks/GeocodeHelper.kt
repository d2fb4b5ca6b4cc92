/*
 * Turns a latitude and longitude into at most one Address as a suspend call. Newer platform levels
 * hand the lookup to GeocodeResultListener, which resumes the coroutine, and older ones call the
 * blocking Geocoder method inline.
 */
package com.belmefen.sdk.internal.callbacks

import android.location.Address
import android.location.Geocoder
import com.belmefen.sdk.internal.core.VersionChecks
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object GeocodeHelper {
    suspend fun reverseGeocode(
        geocoder: Geocoder,
        latitude: Double,
        longitude: Double,
    ): List<Address> =
        suspendCancellableCoroutine { continuation ->
            if (VersionChecks.isSdkAtLeastTiramisu()) {
                geocoder.getFromLocation(latitude, longitude, 1, GeocodeResultListener(continuation))
            } else {
                try {
                    // Blocks the calling thread; a null result or an IOException both resume with
                    // an empty list.
                    val results = geocoder.getFromLocation(latitude, longitude, 1)
                    continuation.resume(results ?: emptyList())
                } catch (e: IOException) {
                    continuation.resume(emptyList())
                }
            }
        }
}
