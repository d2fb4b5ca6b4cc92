/*
 * Adapts a TrackHandler to the ErrorCallback interface, passing each HTTP error to its onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class TrackErrorAdapter implements ErrorCallback {

    public final EngageBySailthru.TrackHandler handler;

    public TrackErrorAdapter(EngageBySailthru.TrackHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Without a handler the error is dropped and nothing is reported.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
