/*
 * Orders RankedItem objects by ascending score and is the comparator behind RankedItem.byScore.
 */
package stein.picstitch.preview.model;

import java.util.Comparator;

final class ScoreComparator implements Comparator
{
    ScoreComparator()
    {
    }

    // lower scores first
    @Override
    public int compare( Object value1, Object value2 )
    {
        RankedItem item1 = (RankedItem)value1;
        RankedItem item2 = (RankedItem)value2;

        int answer = 0;
        // Score 1.5 against 2.0 gives -1, so 1.5 comes first; a NaN score compares as equal to
        // anything.
        if ( item1.score < item2.score )
            answer = -1;
        else if ( item1.score > item2.score )
            answer = 1;
        return answer;
    }
}
