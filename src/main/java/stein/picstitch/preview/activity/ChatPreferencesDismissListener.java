/*
 * Dialog button for the chat-preferences screen that only cancels the dialog and changes nothing
 * on that screen.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ChatPreferencesDismissListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat_Preferences preferences;
	ChatPreferencesDismissListener(wiki_Chat_Preferences chatPreferences) {
		super();
		preferences = chatPreferences;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
