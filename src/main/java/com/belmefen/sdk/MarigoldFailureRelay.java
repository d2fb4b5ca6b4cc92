/*
 * Relays each error passed to handleError on to a Marigold.MarigoldHandler's onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MarigoldFailureRelay implements ErrorCallback {

    public final Marigold.MarigoldHandler handler;

    public MarigoldFailureRelay(Marigold.MarigoldHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Skipping on null avoids a NullPointerException; the error is simply lost.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
