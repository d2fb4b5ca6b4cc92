/*
 * Marker type for the session event DAO; it declares no methods.
 */
package com.belmefen.sdk.internal.storage;

public interface SessionEventDao {}
