package stein.picstitch.preview;

/**
 * Holds integer resource id constants whose names repeat their values.
 */
public final class IntegerIds {

    public static final int id_7f050000     = 0x7f050000;

    public static final int id_7f050001     = 0x7f050001;

}
