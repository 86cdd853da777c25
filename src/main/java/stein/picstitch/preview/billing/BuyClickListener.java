package stein.picstitch.preview.billing;

import android.app.Activity;
import android.content.DialogInterface;

import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

/**
 * "Yes" on the priced upgrade dialog: asks the server to bill the upgrade to the phone's carrier
 * account. The answer comes back to BillingManager.onDone under request tag 0.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {

	final BillingManager manager;
	private final Activity activity;

	BuyClickListener(BillingManager manager, Activity activity) {
		this.manager = manager;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The phone number is URL-encoded so characters such as '+' survive in the query. The last
		// argument, 0, is the tag onDone uses to tell this answer from a downgrade's.
		HttpRequestThread.startRequest(manager, activity, wikiApplication.serverUrl, "Command=Wiki2_Upgrade&pn=" + UrlUtils.encode(BillingManager.getPhoneNumber()), true, false, 60000, 0L);
	}
}
