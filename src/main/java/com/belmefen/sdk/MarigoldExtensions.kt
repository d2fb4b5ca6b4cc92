package com.belmefen.sdk

import android.content.Context
import android.os.Bundle
import com.belmefen.sdk.internal.core.SdkManager
import com.belmefen.sdk.internal.device.GeoIpTrackingSync
import com.belmefen.sdk.internal.device.PlainRequest
import com.belmefen.sdk.model.ActionTapped
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.Pair
import kotlin.Triple

fun Marigold.getNotificationReceivedFlow(): SharedFlow<Pair<Context, Bundle>> {

    // Creating the manager here does not start the engine, so the null checks below still throw
    // until startEngine() has run.
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    val sdkManager = SdkManager.instance!!

    // Stays null until startEngine() runs, so subscribing earlier fails fast instead of returning
    // a flow that never emits.
    val poster = sdkManager.notificationPoster
            ?: throw IllegalStateException("notificationReceivedFlow was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")

    // Converts to hot read-only stream
    return poster.events.asSharedFlow()
}

fun Marigold.getNotificationTappedFlow(): SharedFlow<Pair<Context, Bundle>> {

    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    val sdkManager = SdkManager.instance!!

    val tapHandler = sdkManager.tapHandler
            ?: throw IllegalStateException("notificationTappedFlow was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")

    // Converts to hot read-only stream
    return tapHandler.tappedFlow.asSharedFlow()
}

fun Marigold.getNotificationActionTappedFlow(): SharedFlow<Triple<Context, Bundle, ActionTapped>> {

    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    val sdkManager = SdkManager.instance!!

    val tapHandler = sdkManager.tapHandler
            ?: throw IllegalStateException("notificationActionTappedFlow was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")

    // Converts to hot read-only stream
    return tapHandler.actionTappedFlow.asSharedFlow()
}

/**
 * Suspends until the device ID is available, or throws if it could not be retrieved.
 *
 * @return The device ID.
 * @throws IllegalStateException If the engine was not started.
 */
suspend fun Marigold.getDeviceId(): String {
    // getOrThrow rethrows the failure's own exception, so callers see the original error rather
    // than a wrapper.
    return getDeviceIdResult().getOrThrow()
}

/**
 * Retrieves the device's unique ID asynchronously.
 *
 * This function returns a Result containing the device ID on success, or a throwable on failure.
 * If the engine was not started, it throws an IllegalStateException.
 *
 * @return A Result containing the device ID as a String, or a Throwable if the retrieval fails.
 */
suspend fun Marigold.getDeviceIdResult(): Result<String> {
    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    val sdkManager = SdkManager.instance!!

    // A missing context means startEngine() has not run; this throws rather than returning a
    // failed Result, so callers of the Result form must still handle the exception.
    sdkManager.context
            ?: throw IllegalStateException("getDeviceIdResult() was called before startEngine(). Make sure you're calling startEngine() from your Application's onCreate method.")

    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    val result = SdkManager.instance!!.executeSafely(PlainRequest())

    // Only a success value is mapped to the device ID; a failure passes through unchanged.
    return result.mapCatching { it.getDeviceId() ?: throw HttpError(-1, "Device ID is null") }
}

suspend fun Marigold.setGeoIPTrackingEnabled(enabledGeoIp: Boolean) {
    setGeoIPTrackingEnabledResult(enabledGeoIp).getOrThrow()
}

/**
 * Unlike the other calls, this checks no started state before sending the request.
 */
suspend fun Marigold.setGeoIPTrackingEnabledResult(enabledGeoIp: Boolean): Result<Unit> {

    if (SdkManager.instance == null) {
        SdkManager.instance = SdkManager()
    }

    return SdkManager.instance!!.executeSafely(GeoIpTrackingSync(enabledGeoIp))
}
