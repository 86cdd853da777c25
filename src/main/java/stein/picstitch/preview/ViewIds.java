package stein.picstitch.preview;

/**
 * View ids (resource type 0x7f0c, shared with ResourceIds) of the video card and article row layouts.
 */
public final class ViewIds {
    /**
     * Ids of type 0x7f0c in ascending order. The gaps at 0x5d, 0x60 and 0x67 mean they are not
     * contiguous, so none can be computed from another.
     */
    public static final int EXIFHeading = 0x7f0c005b;

    public static final int EXIFimage = 0x7f0c005c;

    public static final int EXIFLat = 0x7f0c005e;

    public static final int EXIFLong = 0x7f0c005f;

    public static final int EXIFtakenDate = 0x7f0c0061;

    public static final int EXIFtime = 0x7f0c0062;

    public static final int EXIFz = 0x7f0c0063;

    public static final int MyText = 0x7f0c0064;

    public static final int MyText1 = 0x7f0c0065;

    public static final int normaloverlay = 0x7f0c0066;

    public static final int txv_artic_age = 0x7f0c0068;

    public static final int txv_artic_sumary = 0x7f0c0069;

    public static final int YTPlay = 0x7f0c006a;
}
