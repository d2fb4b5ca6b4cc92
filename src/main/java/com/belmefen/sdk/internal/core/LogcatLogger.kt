/*
 * Forwards each Logger level to the matching android.util.Log call with the same tag. msg must not
 * be null, because !! throws NullPointerException before anything is logged.
 */
package com.belmefen.sdk.internal.core

import android.util.Log
import com.belmefen.sdk.interfaces.Logger

class LogcatLogger : Logger {
    override fun d(
        tag: String?,
        msg: String?,
    ) = Log.d(tag, msg!!)

    override fun e(
        tag: String?,
        msg: String?,
    ) = Log.e(tag, msg!!)

    override fun i(
        tag: String?,
        msg: String?,
    ) = Log.i(tag, msg!!)

    override fun v(
        tag: String?,
        msg: String?,
    ) = Log.v(tag, msg!!)

    override fun w(
        tag: String?,
        msg: String?,
    ) = Log.w(tag, msg!!)
}
