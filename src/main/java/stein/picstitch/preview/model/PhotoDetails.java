package stein.picstitch.preview.model;

import android.graphics.Bitmap;

/**
 * "*" marks text not yet filled in, -99 marks unknown numbers, and created uses -98 as its unset
 * value.
 */
public final class PhotoDetails {
    public String name = "*";
    public String title = "*";
    public long timestamp;
    public String date = "*";
    public String camera = "*";
    public String lens = "*";
    public String description = "*";
    public int rating = -99;
    public long size = -99L;
    public double latitude = -99.99;
    public Bitmap image = null;
    public boolean favorite = false;
    public boolean hidden = false;
    public long created = -98L;
    public String note = null;

    public PhotoDetails()
    {
    }
}
