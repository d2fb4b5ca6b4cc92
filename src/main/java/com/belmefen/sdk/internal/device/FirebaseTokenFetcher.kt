/*
 * Gets the current Firebase messaging token by suspending until the FirebaseMessaging task
 * completes.
 */
package com.belmefen.sdk.internal.device

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await

class FirebaseTokenFetcher() : DeviceOperation<String>() {
    override suspend fun perform(): String {
        return FirebaseMessaging.getInstance().getToken().await()
    }

}
