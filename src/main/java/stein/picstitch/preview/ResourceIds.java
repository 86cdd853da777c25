/*
 * Holds the view and menu item ids that the activities pass to findViewById and to options-menu
 * calls. Each id has a hex-derived name, and most also have a readable alias with the same value,
 * so either spelling reaches the same resource. Every field is a compile-time constant int, so
 * Java copies its value into each class that uses it. A changed value therefore only takes effect
 * in callers that are recompiled.
 */
package stein.picstitch.preview;

/**
 * Constants holding Android resource ids of one resource type, all in the 0x7f0c range. Each value
 * must match the id the build assigns to that resource. A mismatch makes findViewById or menu
 * lookups return null or the wrong item.
 */
public final class ResourceIds {
    /**
     * Each name from here to id7f0c006c spells its own value in hex, so renumbering one breaks
     * that match; the readable aliases further down reuse these same numbers.
     */
    public static final int id7f0c0000 = 0x7f0c0000;

    public static final int id7f0c0001 = 0x7f0c0001;

    public static final int id7f0c0005 = 0x7f0c0005;

    public static final int id7f0c0006 = 0x7f0c0006;

    public static final int id7f0c0007 = 0x7f0c0007;

    public static final int id7f0c000a = 0x7f0c000a;

    public static final int id7f0c000d = 0x7f0c000d;

    public static final int id7f0c0010 = 0x7f0c0010;

    public static final int id7f0c0013 = 0x7f0c0013;

    public static final int id7f0c0014 = 0x7f0c0014;

    public static final int id7f0c0015 = 0x7f0c0015;

    public static final int id7f0c0016 = 0x7f0c0016;

    public static final int id7f0c0019 = 0x7f0c0019;

    public static final int id7f0c001b = 0x7f0c001b;

    public static final int id7f0c001c = 0x7f0c001c;

    public static final int id7f0c001e = 0x7f0c001e;

    public static final int id7f0c001f = 0x7f0c001f;

    public static final int id7f0c0020 = 0x7f0c0020;

    public static final int id7f0c0021 = 0x7f0c0021;

    public static final int id7f0c0022 = 0x7f0c0022;

    public static final int id7f0c0023 = 0x7f0c0023;

    public static final int id7f0c0025 = 0x7f0c0025;

    public static final int id7f0c0026 = 0x7f0c0026;

    public static final int id7f0c0028 = 0x7f0c0028;

    public static final int id7f0c0029 = 0x7f0c0029;

    public static final int id7f0c002a = 0x7f0c002a;

    public static final int id7f0c002c = 0x7f0c002c;

    public static final int id7f0c002d = 0x7f0c002d;

    public static final int id7f0c002e = 0x7f0c002e;

    public static final int id7f0c002f = 0x7f0c002f;

    /**
     * _wiki_BonfireListActivity.onCreate looks up listContainerId, titleViewId, actionButtonId and
     * emptyViewId after setContentView; a value the layout lacks leaves that field null.
     */
    public static final int listContainerId = 0x7f0c0030;

    public static final int titleViewId = 0x7f0c0031;

    public static final int actionButtonId = 0x7f0c0032;

    public static final int id7f0c0033 = 0x7f0c0033;

    public static final int emptyViewId = 0x7f0c0034;

    public static final int id7f0c003a = 0x7f0c003a;

    public static final int id7f0c003b = 0x7f0c003b;

    public static final int id7f0c003e = 0x7f0c003e;

    public static final int id7f0c003f = 0x7f0c003f;

    public static final int id7f0c0040 = 0x7f0c0040;

    public static final int id7f0c0041 = 0x7f0c0041;

    public static final int id7f0c0042 = 0x7f0c0042;

    public static final int id7f0c0043 = 0x7f0c0043;

    public static final int id7f0c0044 = 0x7f0c0044;

    public static final int id7f0c0047 = 0x7f0c0047;

    public static final int id7f0c004f = 0x7f0c004f;

    public static final int id7f0c0050 = 0x7f0c0050;

    public static final int id7f0c0051 = 0x7f0c0051;

    public static final int id7f0c0052 = 0x7f0c0052;

    public static final int id7f0c0053 = 0x7f0c0053;

    public static final int id7f0c0054 = 0x7f0c0054;

    public static final int id7f0c0055 = 0x7f0c0055;

    public static final int id7f0c0056 = 0x7f0c0056;

    public static final int id7f0c0057 = 0x7f0c0057;

    public static final int id7f0c0058 = 0x7f0c0058;

    public static final int id7f0c0059 = 0x7f0c0059;

    public static final int id7f0c005b = 0x7f0c005b;

    public static final int id7f0c005c = 0x7f0c005c;

    public static final int id7f0c005e = 0x7f0c005e;

    public static final int id7f0c005f = 0x7f0c005f;

    public static final int id7f0c0061 = 0x7f0c0061;

    public static final int id7f0c0062 = 0x7f0c0062;

    public static final int id7f0c0063 = 0x7f0c0063;

    public static final int id7f0c0064 = 0x7f0c0064;

    public static final int id7f0c0065 = 0x7f0c0065;

    public static final int id7f0c0066 = 0x7f0c0066;

    /**
     * Options-menu item that both base activities remove on every onPrepareOptionsMenu and add
     * back only when wikiApplication.attUpgraded is set.
     */
    public static final int MENU_ITEM_ID = 0x7f0c0067;

    public static final int id7f0c0068 = 0x7f0c0068;

    public static final int id7f0c0069 = 0x7f0c0069;

    public static final int id7f0c006a = 0x7f0c006a;

    public static final int id7f0c006b = 0x7f0c006b;

    public static final int id7f0c006c = 0x7f0c006c;

    /**
     * Readable aliases start here; each shares its value with the hex-named constant of the same
     * number above, e.g. aboutButtonId and id7f0c0000 are both 0x7f0c0000 and compare equal.
     */
    public static final int aboutButtonId = 0x7f0c0000;

    public static final int aboutTextId = 0x7f0c0001;

    /**
     * action_button (0x7f0c0005) is a different id from actionButtonId (0x7f0c0032), so code
     * holding one will not find a view registered under the other.
     */
    public static final int action_button = 0x7f0c0005;

    public static final int author = 0x7f0c0006;

    public static final int avatarViewId = 0x7f0c0007;

    public static final int button = 0x7f0c000a;

    public static final int cancelButton = 0x7f0c000d;

    public static final int captionViewId = 0x7f0c0010;

    public static final int clearHistoryMenuItemId = 0x7f0c0013;

    public static final int closeButtonId = 0x7f0c0014;

    public static final int companyLogoId = 0x7f0c0015;

    /**
     * container (0x7f0c0016) and containerId (0x7f0c0019) are likewise distinct ids despite the
     * similar names.
     */
    public static final int container = 0x7f0c0016;

    public static final int containerId = 0x7f0c0019;

    public static final int dateViewId = 0x7f0c001b;

    public static final int detailPanelId = 0x7f0c001c;

    public static final int duration = 0x7f0c001e;

    public static final int entryField = 0x7f0c001f;

    public static final int facebookIconId = 0x7f0c0020;

    public static final int googleIconId = 0x7f0c0021;

    public static final int headerIconId = 0x7f0c0022;

    public static final int historyButtonId = 0x7f0c0023;

    public static final int ignoreButtonId = 0x7f0c0025;

    public static final int imageCountViewId = 0x7f0c0026;

    /**
     * imageViewId, thumbnail, thumbViewId and previewImageId hold four different values, so choose
     * by value rather than by name.
     */
    public static final int imageViewId = 0x7f0c0028;

    public static final int liveFeedButtonId = 0x7f0c0029;

    public static final int logoImageId = 0x7f0c002a;

    public static final int menuLayoutId = 0x7f0c002c;

    public static final int messageViewId = 0x7f0c002d;

    public static final int moreLabel = 0x7f0c002e;

    public static final int nameViewId = 0x7f0c002f;

    public static final int nearMeButtonId = 0x7f0c0033;

    public static final int okButton = 0x7f0c003a;

    public static final int popularButtonId = 0x7f0c003b;

    public static final int previewImageId = 0x7f0c003e;

    public static final int randomButtonId = 0x7f0c003f;

    public static final int refresh = 0x7f0c0040;

    public static final int saveButtonId = 0x7f0c0041;

    public static final int saveMenuItemId = 0x7f0c0042;

    public static final int searchButtonId = 0x7f0c0043;

    public static final int searchFieldId = 0x7f0c0044;

    public static final int statusTextId = 0x7f0c0047;

    public static final int subtitleViewId = 0x7f0c004f;

    public static final int thumbnail = 0x7f0c0050;

    public static final int thumbnailGalleryId = 0x7f0c0051;

    public static final int thumbViewId = 0x7f0c0052;

    /**
     * title is 0x7f0c0053, separate from the titleViewId (0x7f0c0031) that the list activity
     * reads.
     */
    public static final int title = 0x7f0c0053;

    public static final int twitterIconId = 0x7f0c0054;

    public static final int upgradeBannerId = 0x7f0c0055;

    public static final int upgradeButtonId = 0x7f0c0056;

    /**
     * web_view (0x7f0c0057) and webViewId (0x7f0c0059) are two separate ids.
     */
    public static final int web_view = 0x7f0c0057;

    public static final int websiteIconId = 0x7f0c0058;

    public static final int webViewId = 0x7f0c0059;

    /**
     * refreshItemId, refreshMenuItemId and menu_refresh are all defined from refresh, so they
     * track it if it is renumbered; because they are equal, a switch cannot list two of them as
     * separate cases.
     */
    public static final int refreshItemId = refresh;

    public static final int refreshMenuItemId = refresh;

    public static final int menu_refresh = refresh;

    /**
     * searchMenuItemId repeats the value of id7f0c006b as a literal rather than by reference, so
     * the two stay equal only if both are edited together.
     */
    public static final int searchMenuItemId = 0x7f0c006b;
}
