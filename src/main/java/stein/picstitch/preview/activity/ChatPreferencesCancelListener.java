/*
 * Cancel button of a chat-preferences dialog; it only cancels the dialog and does not touch the
 * preferences screen.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ChatPreferencesCancelListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat_Preferences preferences;
	ChatPreferencesCancelListener(wiki_Chat_Preferences chatPreferences) {
		super();
		preferences = chatPreferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
