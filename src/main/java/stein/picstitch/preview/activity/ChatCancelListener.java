/*
 * Dialog button handler that calls openPreferences(false) on its wiki_Chat and then cancels the
 * clicked dialog, in that order.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ChatCancelListener implements DialogInterface.OnClickListener {
    final wiki_Chat chat;
    ChatCancelListener(wiki_Chat chat) {
        this.chat = chat;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        chat.openPreferences(false);
        dialog.cancel();
    }
}
