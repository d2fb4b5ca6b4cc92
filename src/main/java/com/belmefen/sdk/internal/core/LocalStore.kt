package com.belmefen.sdk.internal.core

/**
 * Marker for the message handler's local event store; the events themselves are kept in the
 * SDK database.
 */
internal class LocalStore
