/*
 * Ranked entry read from a binary stream and sorted either by its own compareTo on order or by the
 * shared bySize and byScore comparators. readFrom fills the data fields and then derives the
 * lookup key from the name, which findByKey matches against in a vector.
 */
package stein.picstitch.preview.model;

import android.graphics.Bitmap;

import stein.picstitch.preview.util.UrlUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

public final class RankedItem implements Comparable
{
    public String name;
    public String summary;
    public String thumbnailUrl;
    public float aspectRatio;
    public int languageIndex;
    public boolean enabled;
    public int order;
    public long size;
    public double score;
    public long key;

    public Bitmap thumbnail = null;
    public boolean thumbnailFailed = false;
    public boolean thumbnailRequested = false;

    public static Comparator<RankedItem> bySize = new SizeComparator();
    public static Comparator<RankedItem> byScore = new ScoreComparator();

    public RankedItem()
    {
        // Empty strings and key -98 stand until readFrom replaces them.
        name = "";
        summary = "";
        thumbnailUrl = "";
        key = -98L;
    }

    public static RankedItem findByKey( Vector<RankedItem> items, long key )
    {
        // Linear scan returning the first match, or null for a null vector or when nothing
        // matches.
        if ( items != null )
            for (RankedItem item : items )
                if ( item.key == key )
                    return item;

        return null;
    }

    // higher order sorts first

    @Override
    public final int compareTo( Object value1 )
    {
        RankedItem item2 = (RankedItem)value1;
        int answer = 0;
        // Order 5 against 3 returns -1, so 5 sorts ahead; equal orders return 0 and keep their
        // relative order under a stable sort such as Collections.sort.
        if (order < item2.order)
            answer = 1;
        else if (order > item2.order)
            answer = -1;
        return answer;
    }

    public final void readFrom( DataInputStream input ) throws IOException
    {
        // Stream layout is three UTF strings, then float, int, boolean, int, long and double; the
        // key is not stored in the stream.
        name    = input.readUTF();
        summary   = input.readUTF();
        thumbnailUrl    = input.readUTF();

        aspectRatio    = input.readFloat();
        languageIndex = input.readInt();

        enabled = input.readBoolean();
        order   = input.readInt();

        size    = input.readLong();
        score   = input.readDouble();

        // lookup key derived from the name
        key     = UrlUtils.stableId( name );
    }

}
