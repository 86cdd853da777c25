package stein.picstitch.preview.videolist;

import android.graphics.Bitmap;

/**
 * One gallery image; the full image and its thumbnail start as null and downloadState starts at 0.
 */
public final class VideoItem {

    final GalleryAdapter owner;

    public Bitmap fullImage, thumbnail;
    public int downloadState;

    public String imageUrl;
    public String thumbnailUrl;
    public String caption;

    /**
     * The caller is kept as the owning adapter; the image URL, thumbnail URL and caption are stored
     * as given.
     */
    public VideoItem(GalleryAdapter caller, String imageUrl, String thumbnailUrl, String caption) {
        owner = caller;
        fullImage = null;
        thumbnail = null;
        downloadState = 0;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.caption = caption;
    }

}
