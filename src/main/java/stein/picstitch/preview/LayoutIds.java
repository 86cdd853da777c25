package stein.picstitch.preview;

/**
 * Integer constants holding menu resource ids (type 0x7f0b) and three layout ids. Each numbered
 * name repeats its own value.
 */
public final class LayoutIds {

    public static final int id_7f0b0005     = 0x7f0b0005;

    public static final int id_7f0b0003     = 0x7f0b0003;

    public static final int id_7f0b0000     = 0x7f0b0000;

    public static final int id_7f0b0001     = 0x7f0b0001;

    public static final int id_7f0b0004     = 0x7f0b0004;

    public static final int id_7f0b0002     = 0x7f0b0002;

    /** These three are layouts, so their values are in the layout type 0x7f03. */
    public static final int photocard     = 0x7f030015;

    public static final int picstch_list_artic     = 0x7f030016;

    public static final int web_page     = 0x7f030017;

    /** The menus. */
    public static final int mainMenu     = 0x7f0b0000;

    public static final int articleBodyMenu     = 0x7f0b0001;

    public static final int historyMenu     = 0x7f0b0002;

    public static final int imagesMenu     = 0x7f0b0003;

    public static final int listOptions     = 0x7f0b0004;
}
