/*
 * Plain mutable holder of one preview entry's titles, text, image URLs, sizes, rank and
 * identifiers, with public fields and no behaviour.
 */
package stein.picstitch.preview.ads;

public final class PreviewInfo {
    public int index;
    public String category;
    public int rank;
    public String subtitle;
    public String title;
    public int pageId;
    public int width;
    public String thumbUrl;
    public String sourceUrl;
    public int height;
    public int thumbWidth;
    public String description;
}
