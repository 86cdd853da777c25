package stein.picstitch.preview;

/** Menu ids (resource type 0x7f0b, shared with LayoutIds). */
public final class MenuIds {
    /**
     * Entry 5 of type 0x7f0b, the type LayoutIds draws from too.
     */
    public static final int options_menu = 0x7f0b0005;
}
