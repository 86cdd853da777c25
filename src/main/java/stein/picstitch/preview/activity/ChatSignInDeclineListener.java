package stein.picstitch.preview.activity;

import android.content.DialogInterface;

/**
 * No button of the chat sign-in offer; it only closes the dialog.
 */
final class ChatSignInDeclineListener implements
		DialogInterface.OnClickListener {
	final wiki_Chat chat;
	ChatSignInDeclineListener(wiki_Chat chat) {
		super();
		this.chat = chat;
	}
	/**
	 * No SaveChatSettingsTask starts, so chatUserId stays unset and the next onCreate offers
	 * sign-in again.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
