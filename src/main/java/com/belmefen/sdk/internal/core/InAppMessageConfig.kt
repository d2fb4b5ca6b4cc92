package com.belmefen.sdk.internal.core

import android.app.Activity
import android.view.View

/**
 * What an InAppMessageView shows and how: the panel is placed over the activity's decor view and,
 * with autoDismiss, hidden after displayDuration milliseconds.
 */
internal class InAppMessageConfig(activity: Activity) {
    val anchorView: View = activity.window.decorView
    var title: String? = null
    var body: String? = null
    var imageUrl: String? = null
    var presentationListener: PresentationListener? = null
    var buttonClickListener: View.OnClickListener? = null
    var displayDuration: Int = 5000
    var autoDismiss: Boolean = true
}
