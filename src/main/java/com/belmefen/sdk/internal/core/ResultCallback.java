package com.belmefen.sdk.internal.core;

/**
 * Single-method callback that hands back an InAppMessageView.
 */
public interface ResultCallback {
    void onResult(InAppMessageView view);
}
