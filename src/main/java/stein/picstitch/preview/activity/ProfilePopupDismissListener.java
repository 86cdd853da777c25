/*
 * Dialog button handler that cancels the clicked dialog and then closes its chat profile popup
 * through wiki_Chat_ProfilePopup.closePopup.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class ProfilePopupDismissListener implements DialogInterface.OnClickListener {
    final wiki_Chat_ProfilePopup popup;
    ProfilePopupDismissListener(wiki_Chat_ProfilePopup popup) {
        this.popup = popup;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        wiki_Chat_ProfilePopup.closePopup(popup);
    }
}
