/*
 * Holds the base URL for device requests in a mutable static field.
 */
package com.belmefen.sdk.internal.core;

public abstract class ApiEndpoints {
    public static String baseUrl;

    static {
        baseUrl = "https://devices.push-sdk.example";
    }

    /**
     * Returns whatever baseUrl holds now, so a reassignment takes effect on the next call.
     */
    public static String getBaseUrl() {
        return ApiEndpoints.baseUrl;
    }
}
