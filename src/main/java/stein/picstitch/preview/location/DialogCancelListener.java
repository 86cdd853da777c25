/*
 * Cancel button of the locating dialog: clears the pending request (-98 means none) and the shared
 * dialog reference.
 */
package stein.picstitch.preview.location;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Settings.pendingRequest = -98;
		Settings.dialog = null;
		dialog.cancel();
	}
}
