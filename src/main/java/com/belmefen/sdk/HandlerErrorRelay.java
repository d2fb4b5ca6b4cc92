/*
 * Passes each HTTP error to the stored handler's onFailure. When the handler is null, the error is
 * dropped and nothing else happens.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class HandlerErrorRelay implements ErrorCallback {
    public final Marigold.MarigoldHandler handler;

    public HandlerErrorRelay(Marigold.MarigoldHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
