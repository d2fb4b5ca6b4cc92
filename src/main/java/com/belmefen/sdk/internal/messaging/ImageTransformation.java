package com.belmefen.sdk.internal.messaging;

/**
 * Abstract class with no members; DefaultImageTransformation is a concrete subclass.
 */
public abstract class ImageTransformation {
}
