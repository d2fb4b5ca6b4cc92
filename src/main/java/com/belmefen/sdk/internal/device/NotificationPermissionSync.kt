package com.belmefen.sdk.internal.device

import com.belmefen.sdk.internal.core.DeviceRepository
import com.belmefen.sdk.internal.core.SdkManager
import org.json.JSONObject

/**
 * Sends the app's notification permission state to the server when it
 * differs from the value stored in the local device table, then stores
 * the new value.
 */
internal class NotificationPermissionSync : DeviceOperation<Unit>() {

    /**
     * Nothing is sent while the stored value matches, so repeated runs with an unchanged
     * permission make no request.
     */
    override suspend fun perform() {
        val current = DeviceRepository.getInstance().notificationState

        val dao = SdkManager.getInstance().databaseProvider.deviceDao
        val last = dao.getNotificationsEnabled()
        if (last == current) return

        val body = JSONObject().apply {
            put("notifications_allowed", DeviceRepository.getInstance().notificationState)
        }
        val msg = JSONObject().apply {
            put("device", body)
        }
        updateDevice(msg)
        // Stored only after updateDevice returns; if it throws, the old value stays and the
        // next run sends again.
        dao.saveNotificationsEnabled(current)
    }
}
