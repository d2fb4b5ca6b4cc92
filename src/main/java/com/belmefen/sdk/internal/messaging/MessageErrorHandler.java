/*
 * Error callback tied to one message and its activity. It logs each HTTP error as a warning with
 * the message, code and text, then makes the activity show its error state.
 */
package com.belmefen.sdk.internal.messaging;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.MessageActivity;
import com.belmefen.sdk.internal.callbacks.ErrorCallback;
import com.belmefen.sdk.internal.core.SdkAccess;
import com.belmefen.sdk.model.Message;

import kotlin.Unit;

public final class MessageErrorHandler implements ErrorCallback {
    public final Message message;
    public final MessageActivity activity;

    public MessageErrorHandler(MessageActivity activity, Message message) {
        this.message = message;
        this.activity = activity;
    }

    @Override
    public Unit handleError(HttpError error) {
        SdkAccess.getLogger().w(MessageActivity.TAG, "Received Error for Message: " + this.message + ", " + error.getCode() + " " + error.getMessage());
        // Runs after the log line, so the warning is written even if showError fails.
        activity.showError(true);
        return Unit.INSTANCE;
    }
}
