package com.belmefen.sdk.internal.messaging;

/**
 * Concrete subclass with no members, so ImageTransformation can be instantiated through it.
 */
public final class DefaultImageTransformation extends ImageTransformation {
}
