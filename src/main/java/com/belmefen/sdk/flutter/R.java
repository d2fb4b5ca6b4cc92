package com.belmefen.sdk.flutter;

public final class R {
    private R() {
    }
}
