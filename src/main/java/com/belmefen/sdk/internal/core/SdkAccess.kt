package com.belmefen.sdk.internal.core

import com.belmefen.sdk.interfaces.Logger

/**
 * Static way to reach the current logger and the shared SdkManager.
 */
object SdkAccess {
    /**
     * The logger set through Marigold.setLogger, or the Logcat default.
     */
    @JvmStatic
    fun getLogger(): Logger {
        return SdkManager.getInstance().logger
    }

    @JvmStatic
    internal fun sdkManager(): SdkManager {
        return SdkManager.getInstance()
    }
}
