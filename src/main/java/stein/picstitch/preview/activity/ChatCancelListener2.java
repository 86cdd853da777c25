package stein.picstitch.preview.activity;

import android.content.DialogInterface;

/**
 * Cancel button of a chat dialog; it only closes the dialog.
 */
final class ChatCancelListener2 implements
		DialogInterface.OnClickListener {
	final wiki_Chat chat;
	ChatCancelListener2(wiki_Chat chat2) {
		super();
		this.chat = chat2;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
