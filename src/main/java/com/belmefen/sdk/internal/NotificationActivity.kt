/*
 * Handles notification taps by creating the SDK manager singleton if none exists, passing the
 * launching intent to its tap handler when one is set, then finishing at once.
 */
package com.belmefen.sdk.internal

import android.app.Activity
import android.os.Bundle
import com.belmefen.sdk.internal.core.SdkManager

/**
 * Activity that passes notification tap intents to the SDK's handler.
 */
internal class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (SdkManager.instance == null) {
            SdkManager.instance = SdkManager()
        }

        SdkManager.instance!!.tapHandler?.handleIntent(intent)
        finish()
    }
}
