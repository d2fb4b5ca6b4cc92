/*
 * Shared singleton callback that only logs registration HTTP errors under the "Marigold" tag. It
 * never rethrows or retries.
 */
package com.belmefen.sdk.internal.core;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.internal.callbacks.ErrorCallback;

import kotlin.Unit;

public final class RegistrationErrorHandler implements ErrorCallback {
    public static final RegistrationErrorHandler instance = new RegistrationErrorHandler();

    @Override
    public Unit handleError(HttpError error) {
        SdkAccess.getLogger().e("Marigold", "Marigold Registration Error " + error.getMessage());
        return Unit.INSTANCE;
    }
}
