/*
 * Mutable holder for one photo's descriptive fields and thumbnail state; strings start as "*",
 * numbers at negative defaults such as -99 and -98, and the flags false, marking fields not yet
 * filled in.
 */
package stein.picstitch.preview.model;

import android.graphics.Bitmap;

public final class PhotoDetails {
    public String videoUrl = "*";
    public String title = "*";
    public long timestamp;
    public String description = "*";
    public String camera = "*";
    public String lens = "*";
    public String thumbnailUrl = "*";
    public int duration = -99;
    public long viewCount = -99L;
    public double rating = -99.99;
    public Bitmap thumbnail = null;
    public boolean thumbnailFailed = false;
    public boolean thumbnailRequested = false;
    public long created = -98L;
    public String videoId = null;

    public PhotoDetails()
    {
    }
}
