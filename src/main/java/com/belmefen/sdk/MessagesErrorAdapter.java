/*
 * Adapts a MessageStream.MessagesHandler to ErrorCallback; handleError passes the HTTP error to
 * onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessagesErrorAdapter implements ErrorCallback {
    public final MessageStream.MessagesHandler handler;

    public MessagesErrorAdapter(MessageStream.MessagesHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // When the handler is null the error is ignored without notice.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
