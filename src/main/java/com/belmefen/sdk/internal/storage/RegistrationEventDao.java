/*
 * Marker type for the registration event DAO; it declares no methods.
 */
package com.belmefen.sdk.internal.storage;

public interface RegistrationEventDao {}
