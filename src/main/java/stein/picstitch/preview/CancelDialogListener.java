/*
 * Dialog button handler, built with the wikiApplication, that cancels the dialog on any button
 * click and reads nothing else.
 */
package stein.picstitch.preview;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final wikiApplication application;
    
    CancelDialogListener(wikiApplication application) {
        this.application = application;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
