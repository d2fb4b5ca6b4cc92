package com.belmefen.sdk.internal.messaging;

/**
 * Concrete subclass with no members, so MessageBase can be instantiated through it.
 */
public final class DefaultMessageBase extends MessageBase {
}
