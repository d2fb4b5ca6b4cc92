/*
 * Relays HTTP errors from ErrorCallback to a MessageStream.MessageStreamHandler through its
 * onFailure method.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessageStreamFailureRelay implements ErrorCallback {
    public final MessageStream.MessageStreamHandler handler;

    public MessageStreamFailureRelay(MessageStream.MessageStreamHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Guarded so a missing handler drops the error instead of throwing.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
