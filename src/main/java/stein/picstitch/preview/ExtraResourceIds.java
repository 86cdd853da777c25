package stein.picstitch.preview;

/**
 * Resource ids in the 0x7f09 range, kept apart from ResourceIds. The values must match the built
 * resources.
 */
public final class ExtraResourceIds {
    public static final int id7f090004 = 0x7f090004;
    
    public static final int id7f09000e = 0x7f09000e;

    /** Colour of the trending tab bar. */
    public static final int tabBackground = 0x7f090004;
}
