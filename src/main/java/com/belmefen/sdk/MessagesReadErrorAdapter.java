/*
 * Turns a MessageStream.MessagesReadHandler into an ErrorCallback, delivering each HTTP error to
 * its onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessagesReadErrorAdapter implements ErrorCallback {
    public final MessageStream.MessagesReadHandler handler;

    public MessagesReadErrorAdapter(MessageStream.MessagesReadHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // A null handler is tolerated; the error is then just lost.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
