/*
 * Dialog button that clears the main menu's dialogShown flag, cancels the dialog, then calls the
 * menu's onResume directly.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class MainMenuResumeListener implements
		DialogInterface.OnClickListener {
	final wiki_MainMenu menu;
	MainMenuResumeListener(wiki_MainMenu mainMenu) {
		super();
		menu = mainMenu;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		menu.dialogShown = false;
		dialog.cancel();
		menu.onResume();
	}
}
