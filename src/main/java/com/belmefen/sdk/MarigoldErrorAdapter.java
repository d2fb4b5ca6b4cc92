/*
 * Adapts a Marigold.MarigoldHandler to ErrorCallback, handing each HTTP error to its onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MarigoldErrorAdapter implements ErrorCallback {

    public final Marigold.MarigoldHandler handler;

    public MarigoldErrorAdapter(Marigold.MarigoldHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // With a null handler the error is dropped and nothing is reported.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
