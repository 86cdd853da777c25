/*
 * Shows the about screen. It inflates the about layout, looks up its icon views, and fills a text
 * template with the app version and app name. The overridden hooks report that this screen always
 * needs a refresh, shows no ads, uses the about ad slot and recycles the listed icon views. The
 * title is the app name in white-label builds and the about title otherwise.
 */
package stein.picstitch.preview.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;
import stein.picstitch.preview.ads.AdController;

public class wiki_About extends _wiki_BonfireActivity {
	// =======================
	// Private Data
	// =======================
	TextView aboutText;
	ImageView headerIcon;
	ImageView companyLogo;
	ImageView twitterIcon;
	ImageView facebookIcon;
	ImageView youtubeIcon;
	ImageView googleIcon;
	ImageView websiteIcon;

	// =======================
	// Override Methods
	// =======================
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		String aboutString;
		int major;
		int minor;
		String minorString;
		String versionString;

		super.onCreate(savedInstanceState);

		setContentView(AttrIds.aboutLayout);

		// =======================
		// Get references
		// =======================
		aboutText = (TextView) findViewById(ResourceIds.aboutTextId);
		headerIcon = (ImageView) findViewById(ResourceIds.headerIconId);
		companyLogo = (ImageView) findViewById(ResourceIds.companyLogoId);
		twitterIcon = (ImageView) findViewById(ResourceIds.twitterIconId);
		facebookIcon = (ImageView) findViewById(ResourceIds.facebookIconId);
		googleIcon = (ImageView) findViewById(ResourceIds.googleIconId);
		websiteIcon = (ImageView) findViewById(ResourceIds.websiteIconId);

		// =======================
		// Set initial values
		// =======================
		major = wikiApplication.versionCode / 100;
		minor = wikiApplication.versionCode % 100;
		minorString = (minor < 10 ? "0" + minor : "" + minor);
		versionString = major + "." + minorString;

		// Fill the version and the app name into the about template.
		aboutString = getString(StringIds.aboutTemplate).replace("X.XX", versionString).replace("xyxyxy", getString(StringIds.appName));
		// White-label builds swap the template's default support address for their own, but only
		// when one is configured; otherwise the template address stays in the text.
		if (wikiApplication.isWhiteLabel) {
			if (wikiApplication.supportEmail != null) {
				aboutString = aboutString.replace("support@vendor.example", wikiApplication.supportEmail);
			}
		}
		aboutText.setText(aboutString);
	}

	@Override
	final boolean needsRefresh() {
		return true;
	}

	@Override
	final View[] getViewsToRecycle() {
		return new View[] { headerIcon, companyLogo, twitterIcon, facebookIcon, youtubeIcon, googleIcon, websiteIcon };
	}

	@Override
	public final int getAdSlot() {
		return AdController.aboutAdSlot;
	}

	@Override
	final boolean shouldShowAds() {
		return false;
	}

	@Override
	final String getScreenTitle() {
		if (wikiApplication.isWhiteLabel) {
			return getString(StringIds.appName);
		} else {
			return getString(StringIds.aboutTitle);
		}
	}

}
