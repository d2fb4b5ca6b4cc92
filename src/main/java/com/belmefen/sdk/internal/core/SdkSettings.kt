package com.belmefen.sdk.internal.core

/**
 * Global configuration for SDK.
 * @param keyString API Key for App
 */
internal class SdkSettings(keyString: String) {
    /**
     * API key of App
     */
    var key: String = keyString

    /**
     * The provider this application is tied to.
     */
    var provider: IntegrationType = IntegrationType.SAILTHRU

    /**
     * Base URL for the Device API
     */
    var baseUrl: String =  "https://api.push-service.example"
}
