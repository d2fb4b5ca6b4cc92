/*
 * Forwards HTTP errors from an ErrorCallback call to a Marigold.MarigoldHandler's onFailure
 * method.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MarigoldFailureForwarder implements ErrorCallback {

    public final Marigold.MarigoldHandler handler;

    public MarigoldFailureForwarder(Marigold.MarigoldHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Null handler allowed: the error is ignored, Unit still returned.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
