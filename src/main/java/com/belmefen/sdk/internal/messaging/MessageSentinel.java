/*
 * Declares an empty final class with no fields or methods.
 */
package com.belmefen.sdk.internal.messaging;

public final class MessageSentinel {}
