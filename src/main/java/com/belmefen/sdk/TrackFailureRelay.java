/*
 * Relays each HTTP error given to handleError on to a TrackHandler's onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class TrackFailureRelay implements ErrorCallback {

    public final EngageBySailthru.TrackHandler handler;

    public TrackFailureRelay(EngageBySailthru.TrackHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Skipped for a null handler, so the error is discarded.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
