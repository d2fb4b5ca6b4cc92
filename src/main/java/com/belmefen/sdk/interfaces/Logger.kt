package com.belmefen.sdk.interfaces

/**
 * Receives the SDK's log output; set it with Marigold.setLogger. Each method returns the
 * android.util.Log result of the default implementation.
 */
interface Logger {
    fun d(tag: String?, msg: String?): Int

    fun e(tag: String?, msg: String?): Int

    fun i(tag: String?, msg: String?): Int

    fun v(tag: String?, msg: String?): Int

    fun w(tag: String?, msg: String?): Int
}
