/*
 * Shows web page load progress on a progress bar. It switches the bar from indeterminate to
 * determinate on the first update and fades it out once loading reaches 100.
 */
package com.belmefen.sdk.internal.messaging

import android.animation.ObjectAnimator
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

internal class ProgressChromeClient(
    private val progressBar: ProgressBar,
) : WebChromeClient() {

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Only the first update after an indeterminate start changes the mode; later updates skip
        // this assignment.
        if (progressBar.isIndeterminate) {
            progressBar.isIndeterminate = false
        }

        progressBar.progress = newProgress

        if (newProgress == 100) {
            // Fade out the progress bar over 600 ms.
            val anim = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f)
            anim.duration = 600
            anim.start()
        }
    }
}
