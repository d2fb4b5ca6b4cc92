/*
 * Empty DAO interface; DeviceDao2 is its implementation.
 */
package com.belmefen.sdk.internal.storage;

public interface DeviceDao {
}
