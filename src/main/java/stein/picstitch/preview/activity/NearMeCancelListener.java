/*
 * Dialog button handler built with a wiki_NearMe; any button click just cancels the dialog it was
 * clicked in.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class NearMeCancelListener implements DialogInterface.OnClickListener {
    final wiki_NearMe nearMe;
    NearMeCancelListener(wiki_NearMe nearMe) {
        this.nearMe = nearMe;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
