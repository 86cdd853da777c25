/*
 * Dialog button on the history screen that only cancels the dialog, leaving history entries
 * untouched.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class HistoryCancelListener implements
		DialogInterface.OnClickListener {
	final wiki_History history;
	HistoryCancelListener(wiki_History historyActivity) {
		super();
		history = historyActivity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
