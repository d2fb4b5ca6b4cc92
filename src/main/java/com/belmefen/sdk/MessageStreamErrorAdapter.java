/*
 * Wraps a MessageStream.MessageStreamHandler as an ErrorCallback that reports HTTP errors through
 * onFailure.
 */
package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class MessageStreamErrorAdapter implements ErrorCallback {
    public final MessageStream.MessageStreamHandler handler;

    public MessageStreamErrorAdapter(MessageStream.MessageStreamHandler handler) {
        this.handler = handler;
    }

    @Override
    public Unit handleError(HttpError error) {
        // Null check: errors are silently dropped rather than raising an exception.
        if (handler != null) {
            handler.onFailure(error);
        }
        return Unit.INSTANCE;
    }
}
