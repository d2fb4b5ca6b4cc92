package com.belmefen.sdk.internal.messaging;

/**
 * Abstract class with no members; DefaultMessageBase is a concrete subclass.
 */
public abstract class MessageBase {
}
