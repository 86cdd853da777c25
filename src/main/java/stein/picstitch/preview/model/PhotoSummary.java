package stein.picstitch.preview.model;

import android.graphics.Bitmap;

/**
 * Text fields default to "*" as unset and created to -98.
 */
public final class PhotoSummary
{
    public String title = "*";
    public String subtitle = "*";
    public String date = "*";
    public String camera = "*";
    public String lens = "*";
    public String description = "*";
    public String tags = "*";
    public long size;
    public Bitmap thumbnail = null;
    public boolean selected = false;
    public boolean hidden = false;
    public long created = -98L;

    public PhotoSummary()
    {
    }

}
