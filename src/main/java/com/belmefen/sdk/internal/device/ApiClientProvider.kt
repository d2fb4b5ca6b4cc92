/*
 * Builds one ApiClient from the SDK settings key on first use and keeps it in
 * DeviceOperation.cachedClient, so every later call reuses that client.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.auth.ApiClient
import com.belmefen.sdk.internal.core.SdkManager

internal object ApiClientProvider {
    fun apiClient(): ApiClient {
        if (DeviceOperation.cachedClient == null) {
            SdkManager.getInstance().sdkSettings.let {
                // An empty key throws IllegalArgumentException before anything is cached, so the
                // next call checks the key again.
                require(!(it.key.isEmpty())) {
                    "API Key was null or empty, please supply a valid API Key"
                }
                DeviceOperation.cachedClient = ApiClient(SdkManager.getInstance().sdkSettings.key)
            }
        }
        return DeviceOperation.cachedClient!!
    }
}
