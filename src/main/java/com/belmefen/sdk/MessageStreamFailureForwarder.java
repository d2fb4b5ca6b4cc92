/*
 * Forwards each HTTP error given to handleError to a MessageStream.MessageStreamHandler's
 * onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessageStreamFailureForwarder implements ErrorCallback {
    public final MessageStream.MessageStreamHandler handler;

    public MessageStreamFailureForwarder(MessageStream.MessageStreamHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Handler may be null; then the error goes nowhere and handleError just returns.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
