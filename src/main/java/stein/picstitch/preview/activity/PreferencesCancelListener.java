/*
 * Handles a dialog button press by cancelling the dialog, whichever button was pressed.
 */
package stein.picstitch.preview.activity;

import android.content.DialogInterface;

final class PreferencesCancelListener implements DialogInterface.OnClickListener
{

	final wiki_Chat_Preferences preferences;

	PreferencesCancelListener(wiki_Chat_Preferences chat_Preferences)
	{
		preferences=chat_Preferences;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which)
	{
		// Cancelling rather than dismissing also runs the dialog's cancel listener, if one is set.
		dialog.cancel();
	}

}
