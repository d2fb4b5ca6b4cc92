/*
 * Serializes the purchase with toJSON and posts it through recordPurchase under the current device
 * id.
 */
package com.belmefen.sdk.internal.device

import com.belmefen.sdk.model.Purchase

internal class PurchaseSync(
    private val purchase: Purchase
) : DeviceOperation<Unit>() {

    override suspend fun perform() {
        val body = purchase.toJSON()
        ApiClientProvider.apiClient().api.recordPurchase(getDeviceId(), body)
    }
}
