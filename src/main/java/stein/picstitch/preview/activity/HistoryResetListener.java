/*
 * Dialog button handler that calls HistoryStore.clearHistory and then calls the held
 * wiki_History's onResume directly.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

import stein.picstitch.preview.db.HistoryStore;

final class HistoryResetListener implements DialogInterface.OnClickListener {
    final wiki_History history;
    HistoryResetListener(wiki_History history) {
        this.history = history;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        HistoryStore.clearHistory();
        history.onResume();                
    }
}
