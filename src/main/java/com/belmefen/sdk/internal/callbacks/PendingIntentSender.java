/*
 * Fires a pending intent when one is given, logging a cancellation instead of throwing it to the
 * caller.
 */
package com.belmefen.sdk.internal.callbacks;

import android.app.PendingIntent;

import com.belmefen.sdk.internal.core.SdkAccess;

public abstract class PendingIntentSender {

    public static final void send(PendingIntent pendingIntent) {
        // A null intent is skipped, so callers need no null check.
        if (pendingIntent == null) {
            return;
        }

        try {
            pendingIntent.send();

        } catch (PendingIntent.CanceledException cancelledWhileSending) {
            // Cancellation is only logged and then swallowed.
            SdkAccess.getLogger().e(
                    "ExampleSdk",
                    "PendingIntent cancelled " + cancelledWhileSending.getLocalizedMessage());
        }
    }
}
