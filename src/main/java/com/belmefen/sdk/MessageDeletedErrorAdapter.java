/*
 * Bridges ErrorCallback to a MessageStream.MessageDeletedHandler, sending each HTTP error to its
 * onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessageDeletedErrorAdapter implements ErrorCallback {
    public final MessageStream.MessageDeletedHandler handler;

    public MessageDeletedErrorAdapter(MessageStream.MessageDeletedHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // No handler means no callback; the error is discarded and Unit returned.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
