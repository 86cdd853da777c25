/*
 * Shows an alert or an ad-network popup described by intent extras, and closes itself when an
 * activity it launched returns. onCreate, on first creation only, and onNewIntent copy the same
 * extras into fields and call showAlert. showAlert uses dialogText as a selector: "revmob" and
 * "chartboost" configure and show that network's popup with the app id from the extras, plus the
 * signature for the second one. Any other text becomes a non-cancelable yes/no dialog labelled
 * from the extras. The screen has no title, ads or refresh.
 */
package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.wikiApplication;

public class wiki_PopupAlert extends _wiki_BonfireActivity {
	/**
	 * Stays -98 only when no extras arrive; getInt("id") returns 0 if the key is missing.
	 */
	int alertId = -98;
	String dialogText = null, yesLabel = null, noLabel = null, alertUrl = null, appId = null, appSignature = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from a launched activity ends this popup.
		super.onActivityResult(requestCode, resultCode, data);
		this.finish();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AttrIds.popupAlert);
		// A non-null saved state means the activity was recreated, so the alert is not shown a
		// second time.
		if (savedInstanceState == null) {
			final Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				this.alertId = bundle.getInt("id");
				this.dialogText = bundle.getString("dialogText");
				this.yesLabel = bundle.getString("dialogYes");
				this.noLabel = bundle.getString("dialogNo");
				this.alertUrl = bundle.getString("url");
				this.appId = bundle.getString("extraString1");
				this.appSignature = bundle.getString("extraString2");
				this.showAlert();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent delivered to a running instance replaces every field and shows the alert
		// again.
		super.onNewIntent(intent);
		final Bundle bundle = intent.getExtras();
		if (bundle != null) {
			this.alertId = bundle.getInt("id");
			this.dialogText = bundle.getString("dialogText");
			this.yesLabel = bundle.getString("dialogYes");
			this.noLabel = bundle.getString("dialogNo");
			this.alertUrl = bundle.getString("url");
			this.appId = bundle.getString("extraString1");
			this.appSignature = bundle.getString("extraString2");
			this.showAlert();
		}
	}

	private void showAlert() {
		wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert doIt", this.dialogText, this.alertId);
		if (this.dialogText.equalsIgnoreCase("revmob")) {
			wikiApplication.revMobAppId = this.appId;
			// The RevMob session is started once and kept in wikiApplication for later alerts;
			// with no app id nothing is shown.
			if (wikiApplication.revMobAppId != null) {
				if (wikiApplication.revMob == null) {
					wikiApplication.revMob = RevMob.start(this, wikiApplication.revMobAppId);
				}
				if (wikiApplication.revMob != null) {
					wikiApplication.revMob.showPopup(this, "YOUR_REVMOB_PLACEMENT_ID");
				}
			}
		} else if (this.dialogText.equalsIgnoreCase("chartboost")) {
			wikiApplication.chartBoostAppId = this.appId;
			wikiApplication.chartBoostAppSignature = this.appSignature;
			// The shared ChartBoost instance is reconfigured with this alert's id and signature
			// before install and the interstitial.
			wikiApplication.chartBoost = ChartBoost.getSharedChartBoost(this);
			wikiApplication.chartBoost.setAppId(wikiApplication.chartBoostAppId);
			wikiApplication.chartBoost.setAppSignature(wikiApplication.chartBoostAppSignature);
			wikiApplication.chartBoost.install();
			wikiApplication.chartBoost.showInterstitial("Popup");
		} else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Because the dialog is not cancelable, only the two buttons close it; both listeners
			// receive this activity.
			builder.setMessage(this.dialogText).setCancelable(false).setPositiveButton(this.yesLabel, new PopupAlertYesListener(this)).setNegativeButton(this.noLabel, new PopupAlertNoListener(this));
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	final String getScreenTitle() {
		return "";
	}

	@Override
	final View[] getViewsToRecycle() {
		return null;
	}

	@Override
	public final int getAdSlot() {
		return 0;
	}

	@Override
	final boolean needsRefresh() {
		return false;
	}

	@Override
	final boolean shouldShowAds() {
		return false;
	}
}
