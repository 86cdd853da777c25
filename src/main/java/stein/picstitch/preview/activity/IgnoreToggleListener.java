/*
 * Dialog button handler that toggles ignoring of the user named in a chat profile popup, reading
 * the current state from the ignore button's label. If the label is the ignore text, the user id
 * is stored through wikiDatabase and the label becomes unignore; otherwise IgnoreStore deletes the
 * entry and the label becomes ignore. The dialog is then cancelled and the popup closed, even when
 * storing failed.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.db.IgnoreStore;
import stein.picstitch.preview.wikiApplication;

final class IgnoreToggleListener implements DialogInterface.OnClickListener {
    final wiki_Chat_ProfilePopup popup;
    IgnoreToggleListener(wiki_Chat_ProfilePopup popup) {
        this.popup = popup;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (popup.ignoreButton.getText().toString().equals(popup.getString(StringIds.ignoreLabel))) {
            final String userId = popup.nameView.getText().toString(); // the userId being ignored

            // Update the existing ignore entry or insert a new one
            Cursor cursor = null;
            try {
                cursor = wikiApplication.wikiDatabase.queryIgnore(userId);
                // An existing row for this user id is updated rather than duplicated; both results
                // are only logged.
                if(cursor.getCount() > 0) {
                    Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + userId + ". update_result=" + wikiApplication.wikiDatabase.updateIgnore(userId));
                } else {
                    Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + userId + ". insert_result=" + wikiApplication.wikiDatabase.insertIgnore(userId));
                }
                // Locally update the UI, once the ignore is stored
                popup.ignoreButton.setText(StringIds.unignoreLabel);
            }
            catch (SQLException e) {
                Log.e("fanapp", "IgnoreList.MarkIgnore() e=" + e);
            }
            // Closed after the try, so the cursor is released whether or not an SQLException was
            // caught.
            if(cursor != null)
                cursor.close();
            
        } else {
            IgnoreStore.deleteIgnoreItem(popup.nameView.getText().toString());
            popup.ignoreButton.setText(StringIds.ignoreLabel);
        }
        
        dialog.cancel();
        
        wiki_Chat_ProfilePopup.closePopup(popup);
    }
}
