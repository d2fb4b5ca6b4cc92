/*
 * Caches each non-null message in InAppRegistry first, then emits its message ID on the
 * presenter's notification flow without suspending.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.internal.callbacks.ResultCallback
import com.belmefen.sdk.model.Message

internal object MessageFlowCollector : ResultCallback<Message?> {
    override suspend fun onResult(value: Message?) {
        // A null value is ignored.
        value?.let {
            InAppRegistry.cacheMessage(it)
            // The emit is skipped when there is no presenter or flow.
            SdkManager.getInstance().inAppNotificationPresenter?.notificationFlow?.tryEmit(it.messageID)
        }
    }
}
