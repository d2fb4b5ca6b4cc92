package com.belmefen.sdk.internal.device

import com.belmefen.sdk.model.Purchase

internal class PurchaseSync(
    private val purchase: Purchase
) : DeviceTokenFetcher<Unit>() {

    override suspend fun doFetchToken() {
        // The purchase is serialized on each call and posted against the device ID.
        val body = purchase.toJSON()
        ApiClientProvider.apiClient().api.recordPurchase(getDeviceId(), body)
    }
}
