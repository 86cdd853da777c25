/*
 * Orders RankedItem objects by descending size and is the comparator behind RankedItem.bySize.
 */
package stein.picstitch.preview.model;

import java.util.Comparator;

final class SizeComparator implements Comparator
{
    SizeComparator()
    {
    }

    // larger sizes first
    @Override
    public int compare( Object value1, Object value2 )
    {
        RankedItem item1 = (RankedItem)value1;
        RankedItem item2 = (RankedItem)value2;

        int answer = 0;
        // Sizes 100 against 40 give -1, so 100 sorts first; equal sizes give 0.
        if ( item1.size < item2.size )
            answer = 1;
        else if ( item1.size > item2.size )
            answer = -1;
        return answer;
    }
}
