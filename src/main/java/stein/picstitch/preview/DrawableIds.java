/*
 * Lists drawable resource ids as int constants. Several values appear under more than one name:
 * one spelled from the value, one or more readable names, and aliases that copy a readable name.
 * Equal values select the same drawable, so any of these names can be used. C2DMReceiver uses
 * notificationIcon as the small icon of push notifications.
 */
package stein.picstitch.preview;

/** Drawable IDs. These are used to reference values from the package's R.java file. */
public final class DrawableIds {

    public static final int id_7f02003b     = 0x7f02003b;

    public static final int id_7f02003c     = 0x7f02003c;

    public static final int id_7f02004c     = 0x7f02004c;

    public static final int id_7f0200a4     = 0x7f0200a4;

    public static final int id_7f02003a     = 0x7f02003a;

    public static final int id_7f0200a8     = 0x7f0200a8;

    /**
     * Same value as unlockIcon.
     */
    public static final int id_7f02000d     = 0x7f02000d;

    public static final int id_7f0200ac     = 0x7f0200ac;

    /**
     * Same value as noImage and its three aliases.
     */
    public static final int id_7f020011     = 0x7f020011;

    public static final int id_7f02008b     = 0x7f02008b;

    public static final int id_7f02007b     = 0x7f02007b;

    public static final int id_7f02008a     = 0x7f02008a;

    /**
     * Same value as thumbFailed and its three aliases.
     */
    public static final int id_7f02000f     = 0x7f02000f;

    public static final int id_7f02007a     = 0x7f02007a;

    public static final int id_7f02008c     = 0x7f02008c;

    public static final int id_7f02004b     = 0x7f02004b;

    public static final int id_7f02001a     = 0x7f02001a;

    public static final int id_7f0200ae     = 0x7f0200ae;

    public static final int id_7f02007f     = 0x7f02007f;

    public static final int id_7f02008e     = 0x7f02008e;

    public static final int id_7f020086     = 0x7f020086;

    public static final int id_7f02007e     = 0x7f02007e;

    /**
     * Same value as loadingImage and its two aliases.
     */
    public static final int id_7f02000e     = 0x7f02000e;

    /**
     * C2DMReceiver passes this id to every notification it builds. No numbered constant here
     * shares its value.
     */
    public static final int notificationIcon     = 0x7f02004a;

    public static final int id_7f020018     = 0x7f020018;

    /**
     * Same value as lockedOverlay.
     */
    public static final int id_7f020004     = 0x7f020004;

    public static final int id_7f020080     = 0x7f020080;

    /**
     * Same value as defaultAvatar.
     */
    public static final int id_7f020000     = 0x7f020000;

    /**
     * Same value as loadingAvatar.
     */
    public static final int id_7f020001     = 0x7f020001;

    public static final int id_7f02003d     = 0x7f02003d;

    public static final int id_7f02005f     = 0x7f02005f;

    public static final int id_7f02007d     = 0x7f02007d;

    public static final int id_7f020012     = 0x7f020012;

    /**
     * Same value as MENU_ITEM_ICON.
     */
    public static final int id_7f020006     = 0x7f020006;

    /**
     * Same value as emptyAvatar.
     */
    public static final int id_7f020002     = 0x7f020002;

    public static final int id_7f020040     = 0x7f020040;

    public static final int id_7f02003f     = 0x7f02003f;

    public static final int id_7f020081     = 0x7f020081;

    public static final int id_7f02003e     = 0x7f02003e;

    public static final int id_7f020019     = 0x7f020019;

    public static final int id_7f02008f     = 0x7f02008f;

    public static final int id_7f02008d     = 0x7f02008d;

    public static final int defaultAvatar     = 0x7f020000;

    public static final int loadingAvatar     = 0x7f020001;

    public static final int emptyAvatar     = 0x7f020002;

    public static final int lockedOverlay     = 0x7f020004;

    public static final int MENU_ITEM_ICON     = 0x7f020006;

    public static final int unlockIcon     = 0x7f02000d;

    public static final int loadingImage     = 0x7f02000e;

    public static final int thumbFailed     = 0x7f02000f;

    public static final int noImage     = 0x7f020011;

    /**
     * From here on, each constant copies another one at compile time. thumbLoading and
     * loadingThumb equal loadingImage. failedThumb, placeholderImage and errorIcon equal
     * thumbFailed. noThumb, defaultImage and defaultIcon equal noImage. Changing one of those
     * three values moves every alias with it.
     */
    public static final int thumbLoading     = loadingImage;

    public static final int loadingThumb     = loadingImage;

    public static final int failedThumb     = thumbFailed;

    public static final int placeholderImage     = thumbFailed;

    public static final int errorIcon     = thumbFailed;

    public static final int noThumb     = noImage;

    public static final int defaultImage     = noImage;

    public static final int defaultIcon     = noImage;
}
