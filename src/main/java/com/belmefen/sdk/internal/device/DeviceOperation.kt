/*
 * Base class for SDK calls tied to the current device: subclasses supply perform(), and
 * callWithErrorMapping runs it only after checking that the SDK has a context. Device setup goes
 * through fetchToken. If the DeviceRepository singleton is not yet initialized, it registers the
 * device when no ID is stored, or fetches the server copy otherwise, and falls back to
 * registration on a 404. It then starts a background retrying job that gets the Firebase token.
 * getDeviceId and updateDevice both go through fetchToken, so any ID lookup may trigger
 * registration first.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.auth.ApiClient
import com.belmefen.sdk.internal.auth.HttpStatusException
import com.belmefen.sdk.internal.callbacks.RetryingRequestJob
import com.belmefen.sdk.internal.core.DeviceFetcher
import com.belmefen.sdk.internal.core.DeviceJsonParser
import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.SdkAccess
import com.belmefen.sdk.internal.core.SdkManager

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

import org.json.JSONObject

abstract class DeviceOperation<T> {
    val startNanos = System.nanoTime()
    var retryDelayMs = 500

    companion object {
        @JvmField
        var cachedClient: ApiClient? = null

    }

    /**
     * The token job is launched and not awaited, so the returned repository may not yet hold the
     * push token.
     */
    suspend fun fetchToken(): DeviceRepository {
        val device = DeviceRepository.getInstance()
        if (device.initialized.get()) return device // nie rób ponownej rejestracji
        val registered = registerIfNeeded(device)
        SdkManager.getInstance().ioScope.launch(CoroutineName("get_token")) {
            RetryingRequestJob(
                request = FirebaseTokenFetcher(),
                successCallback = DeviceTokenUpdater(registered),
                errorCallback = FcmRegistrationErrorHandler.instance,
            ).run()
        }
        return registered
    }

    suspend fun getDeviceId(): String {
        // Throws HttpError(-1) when no ID is stored; callWithErrorMapping passes an HttpError
        // through unchanged.
        return fetchToken().getDeviceId() ?: throw HttpError(-1, "Device ID is null")
    }

    // Failures are returned as a Result carrying an HttpError instead of being thrown
    suspend fun callWithErrorMapping(): Result<T> {
        return runCatching {
            val isStarted = SdkAccess.sdkManager().hasContext()
            // perform runs only once the engine has started; otherwise the
            // IllegalStateException ends up as a failed Result.
            if (!isStarted) {
                throw IllegalStateException(
                    "startEngine() must be called first. " +
                    "Make sure you're calling startEngine() from your Application's onCreate method."
                )
            }
            perform()
        }.recoverCatching { e ->
            when (e) {
                is HttpError -> throw e
                is HttpStatusException -> throw HttpError(e.code, e.message ?: "")
                else -> throw HttpError(-1, e)
            }
        }
    }

    suspend fun registerIfNeeded(device: DeviceRepository): DeviceRepository{
        // With no stored ID, the device is fully registered; otherwise initialized is set before
        // the server fetch runs.
        return if (!device.hasDeviceId()) {
            registerDevice(device)
        } else {
            device.initialized.set(true)
            fetchDevice(device)
        }
    }

    suspend fun readDeviceId(device: DeviceRepository): String {
        return device.getDeviceId()
            ?: throw HttpError(-1, "Device ID is null")
    }

    suspend fun fetchDevice(device: DeviceRepository): DeviceRepository {
        try {
                val api = ApiClientProvider.apiClient().api
                val json = api.getDevice(readDeviceId(device))
                return DeviceJsonParser().parseDevice(device, json)
        } catch (e: HttpStatusException) {
            // Unknown device on the server: register it again
            if (e.code == 404) return registerDevice(device)
            // Status codes other than 404 propagate to the caller unchanged.
            throw e
        }
    }

    suspend fun registerDevice(device: DeviceRepository): DeviceRepository {
        val api = ApiClientProvider.apiClient().api
        // The registration request body is the JSON collected by DeviceFetcher.
        val requestPayload = DeviceFetcher().fetch().json
        val json = api.registerDevice(requestPayload)

        DeviceJsonParser().parseDevice(device, json)
        // Reached only after both the register call and parsing succeed.
        device.initialized.set(true)
        return device
    }

    abstract suspend fun perform(): T

    /**
     * The device ID comes from getDeviceId, so this call may register the device first.
     */
    suspend fun updateDevice(json: JSONObject) {
        val api = ApiClientProvider.apiClient().api
        api.updateDevice(getDeviceId(), json)
    }
}
