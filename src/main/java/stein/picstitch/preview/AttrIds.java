/*
 * Lists layout resource ids as int constants, most of them twice: once under a name spelled from
 * the value and once under a readable name. Callers can use either name, since equal values select
 * the same layout.
 */
package stein.picstitch.preview;

/**
 * Integer constants holding layout resource ids (type 0x7f03). Each numbered name repeats its own
 * value.
 */
public final class AttrIds {

    /**
     * Same value as textRow.
     */
    public static final int id_7f030013     = 0x7f030013;

    /**
     * Same value as tweetRow.
     */
    public static final int id_7f030014     = 0x7f030014;

    /**
     * Same value as suggestionItemLayout, and so also as suggestionItem.
     */
    public static final int id_7f030012     = 0x7f030012;

    /**
     * Same value as chatPrefsLayout.
     */
    public static final int id_7f030007     = 0x7f030007;

    /**
     * Same value as mainMenuLayout.
     */
    public static final int id_7f03000a     = 0x7f03000a;

    /**
     * Same value as listLayout.
     */
    public static final int id_7f030009     = 0x7f030009;

    /**
     * Same value as simpleTextEntry.
     */
    public static final int id_7f030011     = 0x7f030011;

    /**
     * Same value as galleryLayout.
     */
    public static final int id_7f030008     = 0x7f030008;

    /**
     * No readable name in this class shares this value.
     */
    public static final int id_7f03001a     = 0x7f03001a;

    /**
     * Same value as popupAlert.
     */
    public static final int id_7f03000c     = 0x7f03000c;

    /**
     * Same value as articleTabsLayout.
     */
    public static final int id_7f030005     = 0x7f030005;

    /**
     * Same value as aboutLayout.
     */
    public static final int id_7f030000     = 0x7f030000;

    /**
     * Same value as articleBodyLayout.
     */
    public static final int id_7f030003     = 0x7f030003;

    /**
     * Same value as LayoutIds.photocard.
     */
    public static final int id_7f030015     = 0x7f030015;

    /**
     * Same value as moreRow.
     */
    public static final int id_7f03000b     = 0x7f03000b;

    /**
     * Same value as chatMessageLayout.
     */
    public static final int id_7f030006     = 0x7f030006;

    /**
     * Same value as articleRowLayout.
     */
    public static final int id_7f030004     = 0x7f030004;

    /**
     * No readable name in this class shares this value.
     */
    public static final int id_7f030019     = 0x7f030019;

    /**
     * Same value as LayoutIds.web_page.
     */
    public static final int id_7f030017     = 0x7f030017;

    /**
     * Same value as LayoutIds.picstch_list_artic.
     */
    public static final int id_7f030016     = 0x7f030016;

    /**
     * Same value as profilePopupLayout.
     */
    public static final int id_7f03000d     = 0x7f03000d;

    public static final int aboutLayout     = 0x7f030000;

    public static final int articleBodyLayout     = 0x7f030003;

    public static final int articleRowLayout     = 0x7f030004;

    public static final int articleTabsLayout     = 0x7f030005;

    public static final int chatMessageLayout     = 0x7f030006;

    public static final int chatPrefsLayout     = 0x7f030007;

    public static final int galleryLayout     = 0x7f030008;

    public static final int listLayout     = 0x7f030009;

    public static final int mainMenuLayout     = 0x7f03000a;

    public static final int moreRow     = 0x7f03000b;

    public static final int popupAlert     = 0x7f03000c;

    public static final int profilePopupLayout     = 0x7f03000d;

    public static final int simpleTextEntry     = 0x7f030011;

    public static final int suggestionItemLayout     = 0x7f030012;

    public static final int textRow     = 0x7f030013;

    public static final int tweetRow     = 0x7f030014;

    /**
     * An alias copied at compile time, so it always equals suggestionItemLayout.
     */
    public static final int suggestionItem     = suggestionItemLayout;
}
