package stein.picstitch.preview;

/**
 * Integer constants holding layout resource ids. Each name repeats its own value.
 */
public final class LayoutIds {

    public static final int id_7f0b0005     = 0x7f0b0005;

    public static final int id_7f0b0003     = 0x7f0b0003;

    public static final int id_7f0b0000     = 0x7f0b0000;

    public static final int id_7f0b0001     = 0x7f0b0001;

    public static final int id_7f0b0004     = 0x7f0b0004;

    public static final int id_7f0b0002     = 0x7f0b0002;

}
