/*
 * Callback that receives one InAppMessageView through onResult.
 */
package com.belmefen.sdk.internal.core;

public interface PresentationListener {
    void onResult(InAppMessageView view);
}
