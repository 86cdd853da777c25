/*
 * Handles the refusal button of the unlock-offer dialog: it logs an analytics event about the
 * refused offer and then cancels the dialog, without starting any request or changing billing
 * state.
 */
package stein.picstitch.preview.billing;

import android.content.DialogInterface;

import stein.picstitch.preview.ads.PreviewInfo;
import stein.picstitch.preview.wikiApplication;

/**
 * "No" on the unlock-offer dialog: records the refusal and closes the dialog.
 */
final class OfferDeclineListener implements DialogInterface.OnClickListener {

	final BillingManager manager;
	private final PreviewInfo offer;

	OfferDeclineListener(BillingManager manager, PreviewInfo offer) {
		this.manager = manager;
		this.offer = offer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The offer's description is the event label, and its height field is the event value.
		wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog No", offer.description, offer.height);
		dialog.cancel();
	}
}
