/*
 * Opens the local database file wiki2 at schema version 1. onCreate builds history, keyed by title
 * with a lastmodified time, and ignore, keyed by userId. onUpgrade discards both tables and
 * rebuilds them, losing stored rows.
 */
package stein.picstitch.preview.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// Local database holding the history and ignore tables
final class WikiDbHelper extends SQLiteOpenHelper {

    WikiDbHelper(Context context) {
        super(context, "wiki2", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The title key allows one row per title, which is why viewing again updates instead of
        // inserting.
        db.execSQL("CREATE TABLE history (title TEXT PRIMARY KEY, lastmodified BIGINT);");
        db.execSQL("CREATE TABLE ignore (userId TEXT PRIMARY KEY);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("WikiMobileDbHelper", new StringBuilder("Upgrading database from version ").append(oldVersion).append(" to ")
                .append(newVersion).append(", which will destroy all old data").toString());
        // Both tables are dropped so that onCreate can create them again.
        db.execSQL("DROP TABLE IF EXISTS history;");
        db.execSQL("DROP TABLE IF EXISTS ignore;");
        onCreate(db);
    }
}
