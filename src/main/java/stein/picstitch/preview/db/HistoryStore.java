/*
 * Keeps viewed titles in the shared wikiApplication.wikiDatabase through static methods. Before
 * storing or matching a title, its apostrophes become the marker {quote}, and getHistory turns
 * them back, so callers pass and receive plain titles. When the database is null each method does
 * nothing; SQLExceptions are logged rather than thrown, leaving the null or false default result.
 */
package stein.picstitch.preview.db;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.Vector;

import stein.picstitch.preview.wikiApplication;

// History of viewed article titles
public final class HistoryStore {

    // Record that a title was viewed, inserting it or refreshing its timestamp
    public static void markViewed(String title) {
        if (wikiApplication.wikiDatabase == null) {
        } else {
            Cursor cursor = null;
            // The encoding must match getHistory's decoding; for example "Rock 'n' Roll" is stored
            // as "Rock {quote}n{quote} Roll".
            String title_escaped = title.replace("'", "{quote}");
            try {
                cursor = wikiApplication.wikiDatabase.queryHistory(title_escaped);
                // The title column is the primary key, so a title already present only gets its
                // lastmodified refreshed instead of a second insert.
                if (cursor.getCount() <= 0) {
                    wikiApplication.wikiDatabase.insertHistory(title_escaped);
                } else {
                    wikiApplication.wikiDatabase.updateHistory(title_escaped);
                }
            } catch (SQLException e) {
                Log.e("fanapp", new StringBuilder("History.MarkTitleViewed() e=").append(e).toString());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Retrieve the 100 most recently viewed titles; older entries are removed
    public static Vector<String> getHistory() {
        // Stays null when no rows exist, so callers get null rather than an empty Vector.
        Vector<String> history = null;
        if (wikiApplication.wikiDatabase == null) {
        } else {
            Cursor cursor = null;
            try {
                cursor = wikiApplication.wikiDatabase.queryHistoryTitles();
                if (cursor.getCount() > 0) {
                    // Rows arrive newest first, so the first 100 are returned and each later row
                    // is deleted during the loop; with 105 rows, the 5 oldest are removed.
                    int entriesAdded = 0;
                    while (cursor.moveToNext()) {
                        if (history == null) {
                            history = new Vector<String>();
                        }
                        // The \Q...\E quoting makes the braces literal in the regex, restoring
                        // each apostrophe.
                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title")).replaceAll("\\Q{quote}\\E", "'");
                        if (entriesAdded < 100) {
                            history.add(title);
                        } else {
                            // removeFromHistory re-encodes the decoded title, so it matches the
                            // stored row.
                            removeFromHistory(title);
                        }
                        entriesAdded++;
                    }
                }
            } catch (SQLException e) {
                Log.e("fanapp", new StringBuilder("History.GetAllHistory() e=").append(e).toString());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return history;
    }
    
    // Delete History Data
    public static boolean clearHistory() {
        boolean delete_result = false;
        if (wikiApplication.wikiDatabase == null) {
        } else
            try {
                // True only when at least one row was deleted, so an already empty history reports
                // false.
                delete_result = wikiApplication.wikiDatabase.deleteAllHistory();
                Log.d("fanapp", new StringBuilder("History.DeleteAllHistory(). delete_result=").append(delete_result).toString());
            } catch (SQLException e) {
                Log.e("fanapp", new StringBuilder("History.DeleteAllHistory() e=").append(e).toString());
            }
        return delete_result;
    }

    // Remove One Article from History
    public static boolean removeFromHistory(String title) {
        boolean delete_result = false;
        if (wikiApplication.wikiDatabase == null) {
        } else {
            String title_escaped = title.replace("'", "{quote}");
            try {
                delete_result = wikiApplication.wikiDatabase.deleteHistory(title_escaped);
            } catch (SQLException e) {
                Log.e("fanapp", new StringBuilder("History.DeleteFromHistory() e=").append(e).toString());
            }
        }
        return delete_result;
    }
}
