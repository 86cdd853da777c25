package stein.picstitch.preview.billing;

import android.app.Activity;
import android.content.DialogInterface;

import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

/**
 * "Yes" on the downgrade dialog: asks the server to end the carrier-billed upgrade. The answer
 * comes back to BillingManager.onDone under request tag 1.
 */
final class DowngradeClickListener implements DialogInterface.OnClickListener {

	final BillingManager manager;
	private final Activity activity;

	DowngradeClickListener(BillingManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The phone number is URL-encoded so characters such as '+' survive in the query. The last
		// argument, 1, is the tag onDone uses to tell this answer from a purchase's.
		HttpRequestThread.startRequest(manager, activity, wikiApplication.serverUrl, "Command=Wiki2_Downgrade&pn=" + UrlUtils.encode(BillingManager.getPhoneNumber()), true, false, 60000, 1L);
	}
}
