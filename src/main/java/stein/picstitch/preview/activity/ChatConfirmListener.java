/*
 * Dialog button that opens the chat preferences through the chat screen, passing true, then
 * cancels the dialog.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ChatConfirmListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat chat;
	ChatConfirmListener(wiki_Chat chatActivity) {
		super();
		this.chat = chatActivity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		chat.openPreferences(true);
		dialog.cancel();
	}
}
