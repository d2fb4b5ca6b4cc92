package com.belmefen.sdk;

import com.belmefen.sdk.internal.callbacks.ErrorCallback;
import com.belmefen.sdk.internal.core.SdkAccess;

import kotlin.Unit;

/**
 * WrapperDetailsErrorLogger
 *
 * An error callback that only logs HTTP errors from setting the
 * wrapper details, for calls that need no caller-supplied handler.
 */

public final class WrapperDetailsErrorLogger implements ErrorCallback {

    /**
     * One shared instance; the class holds no state.
     */
    public static final WrapperDetailsErrorLogger instance = new WrapperDetailsErrorLogger();

    @Override
    public Unit handleError(HttpError error) {
        // Only logs the error; nothing is rethrown and no handler is called.
        SdkAccess.getLogger().e("Marigold", "Failed to set wrapper details: " + error);
        return Unit.INSTANCE;
    }

}
