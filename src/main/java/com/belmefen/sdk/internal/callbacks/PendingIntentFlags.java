package com.belmefen.sdk.internal.callbacks;

import android.app.PendingIntent;

import com.belmefen.sdk.internal.core.VersionChecks;

/**
 * Adds {@link PendingIntent#FLAG_IMMUTABLE} when the version check passes and
 * neither mutability flag is already set.
 */
public abstract class PendingIntentFlags {

    /**
     * An explicit FLAG_MUTABLE or FLAG_IMMUTABLE from the caller is kept as given; all other bits
     * pass through unchanged.
     */
    public static final int addImmutableFlag(int flags) {
        return (VersionChecks.isSdkAtLeastS()
                && (flags & PendingIntent.FLAG_IMMUTABLE) == 0
                && (flags & PendingIntent.FLAG_MUTABLE) == 0)
                ? flags | PendingIntent.FLAG_IMMUTABLE
                : flags;
    }
}
