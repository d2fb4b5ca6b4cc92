/*
 * Error callback for a failed message fetch. It logs the HTTP code and text at error level under
 * the activity's tag, then makes the activity show its error state.
 */
package com.belmefen.sdk.internal.messaging;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.MessageActivity;
import com.belmefen.sdk.internal.callbacks.ErrorCallback;
import com.belmefen.sdk.internal.core.SdkAccess;

import kotlin.Unit;

public final class MessageFetchErrorHandler implements ErrorCallback {
    public final MessageActivity activity;

    public MessageFetchErrorHandler(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit handleError(HttpError error) {
        SdkAccess.getLogger().e(MessageActivity.TAG, "Failed to fetch Message for MessageActivity: " + error.getCode() + " " + error.getMessage());
        activity.showError(true);
        return Unit.INSTANCE;
    }
}
