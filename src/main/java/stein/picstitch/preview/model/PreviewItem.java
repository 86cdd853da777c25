/*
 * Preview record whose data fields are filled from a binary stream by readFrom, while the bitmap
 * and avatar flags hold client-side state that the stream never touches. findByKey looks an item
 * up by its numeric key in a vector.
 */
package stein.picstitch.preview.model;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public final class PreviewItem implements Serializable
{

    public long key;
    public String locale;
    public String userName;
    public String profileMessage;
    public String description;
    public String avatarUrl;
    public int pageCount;
    public String message;
    public String subtitle;
    public int order;
    public long postedTime;

    public Bitmap thumbnail = null;
    public boolean avatarFailed = false;

    public boolean avatarRequested;

    public PreviewItem()
    {
    }

    /**
     * Returns the first item whose key equals the given key, or null when the vector is null or holds
     * no match.
     */
    public static PreviewItem findByKey( Vector<PreviewItem> previews, long key )
    {
        if ( previews != null )
            for ( PreviewItem p : previews )
                if ( p.key == key )
                    return p;

        return null;
    }

    /**
     * Field order has to match the writer exactly: long key, five UTF strings, int pageCount, two
     * UTF strings, int order, long postedTime. A stream that ends early throws EOFException,
     * leaving the fields read so far already assigned.
     */
    public final void readFrom( DataInputStream input ) throws IOException
    {
        key         = input.readLong();
        locale      = input.readUTF();

        userName       = input.readUTF();
        profileMessage     = input.readUTF();
        description = input.readUTF();

        avatarUrl        = input.readUTF();
        pageCount   = input.readInt();

        message    = input.readUTF();
        subtitle    = input.readUTF();

        order       = input.readInt();

        postedTime    = input.readLong();
    }

}
