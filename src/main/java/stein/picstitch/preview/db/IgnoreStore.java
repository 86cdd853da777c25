/*
 * Static wrappers over the ignore table in wikiApplication.wikiDatabase, passing ids through
 * unchanged. SQLExceptions are logged, leaving a false or null result.
 */
package stein.picstitch.preview.db;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import stein.picstitch.preview.wikiApplication;

// Lookup and removal of ignored user ids
public final class IgnoreStore {

    // Remove Ignore Item
    public static boolean deleteIgnoreItem(String userId) {
        boolean delete_result = false;
        try {
            // True only when a row with this userId existed and was removed.
            delete_result = wikiApplication.wikiDatabase.deleteIgnore(userId);
            Log.d("fanapp", new StringBuilder("IgnoreItem.DeleteFromIgnoreItem() nickId=")
                    .append(userId).append(". delete_result=").append(delete_result).toString());
        } catch (SQLException e) {
            Log.e("fanapp", new StringBuilder("IgnoreItem.DeleteFromIgnoreItem() e=").append(e)
                    .toString());
        }
        return delete_result;
    }

    // Get Ignore Item
    public static String getIgnoreItem(String nickId) {
        String userName = null;
        Cursor cursor = null;
        try {
            cursor = wikiApplication.wikiDatabase.queryIgnore(nickId);
            // The count check guards an empty result; the value read is the stored userId equal to
            // nickId, so null means the id is not in the table.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                userName = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("fanapp", new StringBuilder("IgnoreItem.GetIgnoreItem() e=").append(e).toString());
        }
        if (cursor != null) {
            cursor.close();
        }
        return userName;
    }
}
