/*
 * Dialog button listener whose click only cancels the dialog, closing it without any billing
 * action.
 */
package stein.picstitch.preview.billing;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	
	final BillingManager manager;
	
	CancelDialogListener(BillingManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
