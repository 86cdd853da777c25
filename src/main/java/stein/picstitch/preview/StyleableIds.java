package stein.picstitch.preview;

/** Attribute IDs. These are used to reference values from the package's R.java file. */
public final class StyleableIds {

    /**
     * Each array lists attribute ids in a fixed order. Indexes into a styled attribute set follow
     * this order.
     */
    public static final int[] attrs_0101004c =
    {
            0x0101004c
    };

    /**
     * These three consecutive ids give indexes 0 to 2, in this order.
     */
    public static final int[] attrs_7f010000 =
    {
            0x7f010000, 0x7f010001, 0x7f010002
    };

    public static final int[] attrs_01010094 =
    {
        0x01010094
    };

    public static final int[] attrs_7f010003 =
    {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
    };

    /** The gallery item background attribute, the same array as attrs_0101004c. */
    public static final int[] galleryItemStyle = attrs_0101004c;
}
