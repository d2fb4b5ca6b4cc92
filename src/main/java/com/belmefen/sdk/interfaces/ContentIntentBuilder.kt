package com.belmefen.sdk.interfaces

import android.app.PendingIntent
import android.content.Context
import android.os.Bundle

/**
 * Builds the content intent of a notification; a null result falls back to the default.
 */
interface ContentIntentBuilder {
    fun build(context: Context, bundle: Bundle): PendingIntent?
}
