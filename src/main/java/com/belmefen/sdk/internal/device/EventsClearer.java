/*
 * Returns a new one-element JSON array holding the key "events" on each call.
 */
package com.belmefen.sdk.internal.device;

import org.json.JSONArray;

public final class EventsClearer extends DeviceClearer {

    @Override
    public final JSONArray clearKeys() {
        JSONArray keys = new JSONArray();
        keys.put("events");
        return keys;
    }
}
