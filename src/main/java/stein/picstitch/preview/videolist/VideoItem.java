package stein.picstitch.preview.videolist;

import android.graphics.Bitmap;

/**
 * One list entry; the thumbnail and full image start as null and downloadState starts at 0.
 */
public final class VideoItem {

    final GalleryAdapter owner;

    public Bitmap thumbnail, fullImage;
    public int downloadState;

    public String videoId;
    public String title;
    public String author;

    /**
     * The caller is kept as the owning adapter; the id, title and author are stored as given.
     */
    public VideoItem(GalleryAdapter caller, String theId, String theTitle, String theAuthor) {
        owner = caller;
        thumbnail = null;
        fullImage = null;
        downloadState = 0;
        videoId = theId;
        title = theTitle;
        author = theAuthor;
    }

}
