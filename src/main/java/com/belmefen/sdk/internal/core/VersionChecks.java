/*
 * Reports whether the running device's API level is at least S, or at least TIRAMISU.
 */
package com.belmefen.sdk.internal.core;

import android.os.Build;

public abstract class VersionChecks {
    public static final boolean isSdkAtLeastS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static final boolean isSdkAtLeastTiramisu() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
