/*
 * Implements ErrorCallback with a handler that receives each HttpError and does nothing with it.
 */
package com.belmefen.sdk.internal.core

import com.belmefen.sdk.HttpError
import com.belmefen.sdk.internal.callbacks.ErrorCallback

internal object HttpErrorHandler : ErrorCallback {
    override fun handleError(error: HttpError) {
        // Only reported in debug builds.
    }
}
