/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.belmefen.sdk.internal.callbacks;

public abstract class IntentHelper {}
