/*
 * Dialog button listener that closes the given wiki_MainMenu activity, whichever dialog button was
 * clicked.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final wiki_MainMenu menu;

    FinishOnClickListener(final wiki_MainMenu theMenu) {
        menu = theMenu;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        menu.finish();
    }
}
