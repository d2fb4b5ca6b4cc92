package com.belmefen.sdk.enums

/**
 * Analytics source a custom event came from; sourceName is the value sent as "source".
 */
enum class EventSource(val sourceName: String) {
    SOURCE_GA("ga"),
    SOURCE_MIXPANEL("mixpanel"),
    SOURCE_FLURRY("flurry"),
    SOURCE_LOCALYTICS("localytics"),
    SOURCE_TAPLYTICS("taplytics"),
    SOURCE_AMPLITUDE("amplitude"),
    SOURCE_ADOBE("adobe"),
    SOURCE_ST_MOBILE("st_mobile"),
}
