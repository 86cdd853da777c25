/*
 * Handles the accept button of an offer dialog. It logs the acceptance, records the offer's
 * package as purchased, rebuilds the application state and returns to the menu. Then it opens the
 * offer's title as a URI with an ACTION_VIEW intent.
 */
package stein.picstitch.preview.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import stein.picstitch.preview.ads.PreviewInfo;
import stein.picstitch.preview.wikiApplication;

final class OfferAcceptListener implements DialogInterface.OnClickListener {
	
	final BillingManager manager;
	private final PreviewInfo offer;
	private final Activity activity;

	OfferAcceptListener(BillingManager manager, PreviewInfo offer, Activity activity) {
		this.manager = manager;
		this.offer = offer;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog Yes", offer.description, offer.height);

		// A null or empty subtitle records "*" as the purchased package and also sets
		// installedAppFound; otherwise the subtitle itself is recorded.
		if (offer.subtitle != null && offer.subtitle.length() != 0) {
			((wikiApplication) activity.getApplication()).addPurchasedPackage(offer.subtitle);
		}
		else {
			((wikiApplication) activity.getApplication()).addPurchasedPackage("*");
			wikiApplication.installedAppFound = true;
		}
		
		wikiApplication.sectionArray = null;
		wikiApplication.resetApplication(activity, false);
		wikiApplication.returnToMenu(activity);

		// The offer's title is parsed as the URI to view; the flags start it in a new task, kept
		// out of recents and history.
		Intent appMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.title));
		appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		appMarketIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    activity.startActivityForResult(appMarketIntent, 0);
		
	}
}
