package stein.picstitch.preview.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.wikiApplication;

/**
 * Records billing results as analytics events and updates upgrade state through the activity held
 * by the manager.
 */
final class BillingResponseHandler extends ResponseHandler {

	final BillingManager manager;

	public BillingResponseHandler(BillingManager manager, Activity activity, Handler handler) {
		super(activity, handler);
		this.manager = manager;
	}

	/**
	 * Called with the response code from Android Market for a purchase request;
	 * tracks the result.
	 * 
	 * @param responseCode  a response code from Market
	 */
	@Override
	public final void onResponseCode(ResponseCode responseCode) {
		if( responseCode == ResponseCode.RESULT_OK ) {
			
			wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - RESULT_OK", LocaleFormats.countryCode, wikiApplication.languageId);
			
		} else if( responseCode == ResponseCode.RESULT_USER_CANCELED ) {
			
			wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - RESULT_USER_CANCELED", LocaleFormats.countryCode, wikiApplication.languageId);
			
		} else {
			
			// Any other code is tracked by its enum name.
			wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - " + responseCode, LocaleFormats.countryCode, wikiApplication.languageId);
		
		}
	}
	
	@Override
	public final void onPurchaseStateChange(PurchaseState purchaseState) {
		// The reference may be cleared once the activity is gone. Then no state is changed and no
		// reset runs.
		Activity a = manager.activityRef.get();
		
		if( a == null ) {
			Log.e("wiki_Billing", "onPurchaseStateChange(): a = null");
			return;
		} else if (purchaseState == PurchaseState.PURCHASED) {
			((wikiApplication) a.getApplication()).markUpgraded(false);

			wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - PURCHASED", LocaleFormats.countryCode, wikiApplication.languageId);
		} else if (purchaseState == PurchaseState.CANCELED) {
			((wikiApplication) a.getApplication()).setUpgradeState(false);

			wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - CANCELED", LocaleFormats.countryCode, wikiApplication.languageId);
		} else if (purchaseState == PurchaseState.REFUNDED) {
			((wikiApplication) a.getApplication()).setUpgradeState(false);

			wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - REFUNDED", LocaleFormats.countryCode, wikiApplication.languageId);
		}

		// rebuild application state after a purchase state change
		wikiApplication.sectionArray = null;
		// Runs for every state with a live activity, including states not matched above.
		wikiApplication.resetApplication(a, true);
		wikiApplication.returnToMenu(a);
	}
	
	/**
	 * Called with whether in-app billing is supported; records it and
	 * refreshes the main menu.
	 * 
	 * @param supported whether in-app billing is supported
	 */
	@Override
	public final void onBillingSupported(boolean supported) {
		// The manager fields are set before the activity check, so they change even when no
		// activity remains.
		if(supported) {
			manager.restoreDatabase();
			manager.pending = true;
			
			wikiApplication.analyticsTracker.trackEvent("Billing", "onBillingSupported - true", LocaleFormats.countryCode, wikiApplication.languageId);

		} else {
			manager.pending = false;
			
			wikiApplication.analyticsTracker.trackEvent("Billing", "onBillingSupported - false", LocaleFormats.countryCode, wikiApplication.languageId);
		}
		
		// The cast assumes the manager's activity is a wiki_MainMenu. Any other activity throws
		// ClassCastException.
		wiki_MainMenu a = (wiki_MainMenu) manager.activityRef.get();
		if( a == null ) {
			Log.e("wiki_Billing", "onBillingSupported(): a = null");
			return;
		}
		a.refreshMenuButtons();
	}

	/**
	 * Called with the response code for a restore transactions request.
	 * On success, remembers in the preferences that transactions were restored.
	 * @param responseCode a response code from Market
	 */
	@Override
	public final void onRestoreTransactionsResponse(ResponseCode responseCode) {
		if (responseCode == ResponseCode.RESULT_OK) {
			wikiApplication.analyticsTracker.trackEvent("Billing", "onRestoreTransactionsResponse - RESULT_OK", LocaleFormats.countryCode, wikiApplication.languageId);
			
			// Without an activity the success is only tracked, not saved.
			Activity a = manager.activityRef.get();
			if( a == null ) {
				Log.e("wiki_Billing", "onRestoreTransactionsResponse(): a = null");
				return;
			}

			// Remember that transactions have been restored
			SharedPreferences.Editor editor = a.getPreferences(0).edit();
			// getPreferences(0) is private to this activity, so other activities reading their own
			// preferences will not see this flag.
			editor.putBoolean("onRestoreTransactionsResponse", true);
			editor.commit();

		} else {
			wikiApplication.analyticsTracker.trackEvent("Billing", "onRestoreTransactionsResponse - " + responseCode, LocaleFormats.countryCode, wikiApplication.languageId);
		}
	}
	
}
