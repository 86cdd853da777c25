package stein.picstitch.preview.model;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * Text fields start as "*" and key as -98 until filled in.
 */
public final class SearchHighlighter
{
    public String title    = "*";
    public String text     = "*";
    public String subtitle = "*";
    public String author  = "*";
    public String avatarUrl   = "*";

    public String linkUrl    = "*";
    public Bitmap avatar      = null;

    public boolean avatarFailed     = false;
    public boolean avatarRequested   = false;

    public long key = -98L;
    public long postedTime;

    // --------------------------------------------------------------------------
    // bolds the first occurrence in body of the whole query (commas removed)
    // and of each of its words that is at least four characters long
    // --------------------------------------------------------------------------

    public static void highlightMatches( Spannable markup, SearchHighlighter match, String query )
    {
        // Commas are dropped before both the whole-query match and the word split.
        query               = query.replace( ",", "" );
        highlightWord( markup, match, query );

        // Splitting on a single space yields empty tokens for repeated spaces; the four-character
        // minimum skips those and short words.
        String[] queryTokenArray = query.split( " " );
        for ( String queryToken : queryTokenArray )
            if ( queryToken.length() >= 4 )
                highlightWord( markup, match, queryToken );

    }

    private static void highlightWord( Spannable markup, SearchHighlighter match, String queryToken )
    {
        // Matching is case-insensitive but spans use offsets from the lowercased body, which
        // assumes lowercasing keeps the string length.
        int start = match.text.toLowerCase().indexOf( queryToken.toLowerCase() );

        // Only the first occurrence is bolded; a missing match (-1) adds no span.
        if ( start != -1 )
            markup.setSpan( new StyleSpan(Typeface.BOLD), start, start + queryToken.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
    }
}
