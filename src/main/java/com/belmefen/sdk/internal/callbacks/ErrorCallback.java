package com.belmefen.sdk.internal.callbacks;

import com.belmefen.sdk.HttpError;

import kotlin.Unit;

/**
 * Receives the error of a failed request.
 */
public interface ErrorCallback {
    Unit handleError(HttpError error);
}
