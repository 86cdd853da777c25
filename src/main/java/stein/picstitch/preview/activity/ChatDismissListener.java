/*
 * Dialog button that only cancels its dialog, leaving the chat screen as it was.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ChatDismissListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat chat;
	ChatDismissListener(wiki_Chat chatActivity) {
		super();
		chat = chatActivity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
