/*
 * Confirm button that starts login through wikiApplication.facebookSharer for the host activity,
 * handing it the stored Runnable, then cancels the dialog.
 */
package stein.picstitch.preview.activity;

import android.app.Activity;
import android.content.DialogInterface;

import stein.picstitch.preview.wikiApplication;

final class ConfirmActionListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat outer;
	Activity activity;
	Runnable action;
	public ConfirmActionListener(wiki_Chat chat, Activity hostActivity, Runnable onDone) {
		super();
		outer = chat;
		activity = hostActivity;
		// Passed to login as is; this class never runs it itself.
		action = onDone;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		wikiApplication.facebookSharer.login(activity, action);
		dialog.cancel();
	}
}
