/*
 * Declares an empty final class with no fields or methods.
 */
package stein.picstitch.preview;

public final class PushPayload {}
