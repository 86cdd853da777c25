package stein.picstitch.preview;

/** Animation ids (resource type 0x7f04). */
public final class AnimationIds {
    /**
     * Entry 1 of resource type 0x7f04; the high half names the type.
     */
    public static final int shake = 0x7f040001;
}
