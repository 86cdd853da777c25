/*
 * Dialog button handler that clears the shared dialog state in wikiApplication, whatever button
 * was pressed.
 */
package stein.picstitch.preview;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        wikiApplication.clearDialogState();
    }
}
