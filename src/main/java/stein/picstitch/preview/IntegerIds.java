package stein.picstitch.preview;

/**
 * Holds integer resource id constants whose names repeat their values.
 */
public final class IntegerIds {

    public static final int id_7f050000     = 0x7f050000;

    public static final int id_7f050001     = 0x7f050001;

    /** The preference screen of wiki_Chat_Preferences: an xml resource, the type of 0x7f05. */
    public static final int prefsXml     = 0x7f050000;

    /** Integer resource white_label: non-zero turns the white-label build on. Integers are type 0x7f08. */
    public static final int whiteLabel     = 0x7f080000;

    /** Integer resource carrier_id: the carrier the build is for (wikiApplication.carrierId). */
    public static final int carrierId     = 0x7f080001;
}
