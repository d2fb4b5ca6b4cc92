/*
 * Forwards HTTP errors from handleError to the wrapped TrackHandler's onFailure method.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class TrackFailureForwarder implements ErrorCallback {

    public final EngageBySailthru.TrackHandler handler;

    public TrackFailureForwarder(EngageBySailthru.TrackHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // A null handler is allowed; the error is then ignored and Unit returned.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
