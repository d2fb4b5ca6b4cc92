/*
 * Sends one device location to the API. perform builds a JSON body from the Location given to the
 * constructor and passes it, with the device id, to the API client's updateLocation call. To build
 * the body, the code first tries a reverse-geocode. It then writes the coordinates and, when an
 * address came back, a city and a country taken from the first result.
 */
package com.belmefen.sdk.internal.device

import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.belmefen.sdk.internal.callbacks.GeocodeHelper
import com.belmefen.sdk.internal.core.SdkManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Uploads the given location, reverse-geocoded to city and country when possible, to the API.
 */
internal class LocationUploader(private val location: Location) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val locationJson = fetchLocationJson()
        ApiClientProvider.apiClient().api.updateLocation(getDeviceId(), locationJson)
    }

    private suspend fun fetchLocationJson(): JSONObject {
        val addresses = run {
            // Reverse geocoding needs a geocoder backend and an SDK context; otherwise no addresses.
            val sdk = SdkManager.getInstance()
            val context = sdk.context
            if (Geocoder.isPresent() && context != null) {
                val geocoder = Geocoder(context)
                GeocodeHelper.reverseGeocode(geocoder, location.latitude, location.longitude)
            } else {
                emptyList<Address>()
            }
        }

        // Any JSONException while filling the body is swallowed. If it happens before the
        // "location" key is put, the body sent is an empty object.
        val json = JSONObject()
        try {
            val locationJson = JSONObject()
            // Coordinates are sent as strings, for example 51.5 becomes "51.5", not as JSON
            // numbers.
            locationJson.put("latitude", location.latitude.toString())
            locationJson.put("longitude", location.longitude.toString())

            if (addresses.isNotEmpty()) {
                val address = addresses[0]
                locationJson.putOpt(
                    "city",
                    when {
                        // The city falls back to the sub-admin area when locality is null or
                        // empty. If both are null, putOpt leaves the "city" key out altogether.
                        !address.locality.isNullOrEmpty() -> address.locality
                        else -> address.subAdminArea
                    },
                )
                locationJson.putOpt("country", address.countryName)
            }

            json.put("location", locationJson)
        } catch (e: JSONException) {
        }
        return json
    }
}
