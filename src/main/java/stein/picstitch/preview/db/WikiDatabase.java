/*
 * Wraps a SQLiteDatabase for the history and ignore tables that WikiDbHelper creates. open must
 * run before any other method, since it builds the helper and fetches the writable database they
 * all use. Selections bind values through ? placeholders. History rows carry a lastmodified time
 * in milliseconds, which queryHistoryTitles sorts on, newest first.
 */
package stein.picstitch.preview.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Access to the local history and ignore tables
public final class WikiDatabase {

    private final Context context;
    private SQLiteDatabase database;
    private WikiDbHelper dbHelper;

    public WikiDatabase(Context context) {
        this.context = context;
    }

    // Retrieve Ignore Items by User ID
    public final Cursor queryIgnore(String userId) {
        // Distinct query; the cursor is moved to its first row before returning, and moveToFirst
        // simply returns false when nothing matched.
        Cursor cursor = database.query(true, "ignore", new String[] {"userId" }, "userId=?",
                new String[] {String.valueOf(userId) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Remove Ignore Item by User ID
    public final boolean deleteIgnore(String userId) {
        // delete returns the affected row count, so the result is true only if something was
        // removed.
        return database.delete("ignore", "userId=?", new String[] {String.valueOf(userId) }) > 0;
    }

    // Update Ignore Item by User ID
    public final boolean updateIgnore(String userId) {
        ContentValues ignore = new ContentValues();
        ignore.put("userId", userId);
        // Writes the same userId back over the matching row, so the result is true exactly when
        // that id exists.
        return database.update("ignore", ignore, "userId=?", new String[] {String.valueOf(userId) }) > 0;
    }

    // Remove Story from History
    public final boolean deleteHistory(String title) {
        return database.delete("history", "title=?", new String[] {String.valueOf(title) }) > 0;
    }

    // Save Story to History
    public final long insertHistory(String title) {
        ContentValues story = new ContentValues();
        story.put("title", title);
        story.put("lastmodified", Long.valueOf(System.currentTimeMillis()));
        // insert returns the new row id, or -1 when it fails, for example on a title that already
        // exists.
        return database.insert("history", null, story);
    }

    // Open Database
    public final WikiDatabase open() {
        dbHelper = new WikiDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    // Get Story
    public final Cursor queryHistory(String title) {
        Cursor cursor = database.query(true, "history", new String[] {"title" }, "title=?",
                new String[] {String.valueOf(title) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Delete History Items
    public final boolean deleteAllHistory() {
        // A null where clause deletes every row.
        return database.delete("history", null, null) > 0;
    }

    // Add Ignore Item
    public final long insertIgnore(String userId) {
        ContentValues ignore = new ContentValues();
        ignore.put("userId", userId);
        return database.insert("ignore", null, ignore);
    }

    // Get Stories
    public final Cursor queryHistoryTitles() {
        // The cursor is not moved, so it starts before the first row, which suits a moveToNext
        // loop.
        return database.query("history", new String[] {"title" }, null, null, null, null, "lastmodified DESC");
    }

    // Update Story
    public final boolean updateHistory(String title) {
        ContentValues story = new ContentValues();
        story.put("title", title);
        story.put("lastmodified", Long.valueOf(System.currentTimeMillis()));
        // Refreshing lastmodified moves the title to the front of queryHistoryTitles.
        return database.update("history", story, "title=?", new String[] {String.valueOf(title) }) > 0;
    }
}
