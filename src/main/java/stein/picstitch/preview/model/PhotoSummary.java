/*
 * Mutable holder for one photo summary and its thumbnail state; text fields start as "*", created
 * as -98, the flags false and the bitmap null until filled in.
 */
package stein.picstitch.preview.model;

import android.graphics.Bitmap;

public final class PhotoSummary
{
    public String title = "*";
    public String headline = "*";
    public String summary = "*";
    public String camera = "*";
    public String lens = "*";
    public String link = "*";
    public String thumbnailUrl = "*";
    public long published;
    public Bitmap thumbnail = null;
    public boolean thumbnailFailed = false;
    public boolean thumbnailRequested = false;
    public long created = -98L;

    public PhotoSummary()
    {
    }

}
