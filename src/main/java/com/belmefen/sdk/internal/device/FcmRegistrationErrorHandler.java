/*
 * Error callback that logs the HTTP error's message as an FCM registration error and returns no
 * value.
 */
package com.belmefen.sdk.internal.device;

import com.belmefen.sdk.HttpError;
import com.belmefen.sdk.internal.callbacks.ErrorCallback;
import com.belmefen.sdk.internal.core.SdkAccess;

import kotlin.Unit;

public final class FcmRegistrationErrorHandler implements ErrorCallback {

    /**
     * The handler holds no state, so this one shared instance can serve every caller.
     */
    public static final FcmRegistrationErrorHandler instance =
            new FcmRegistrationErrorHandler();

    @Override
    public final Unit handleError(HttpError error) {
        SdkAccess.getLogger().e("ExampleSdk", String.format(
                "FCM Registration Error: %s", error.getMessage()));

        // Returns Kotlin's Unit singleton to meet the callback's return type.
        return Unit.INSTANCE;
    }
}
