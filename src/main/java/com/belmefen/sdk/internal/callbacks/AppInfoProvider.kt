package com.belmefen.sdk.internal.callbacks

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

object AppInfoProvider {
    /**
     * Returns the package info of the app the context belongs to, or null when it can't be found.
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
