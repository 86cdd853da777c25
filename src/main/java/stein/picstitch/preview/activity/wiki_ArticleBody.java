/*
 * Shows one article in a WebView, loaded from a signed query against the application's base URL
 * for either the current title or a random article. onCreate sets up the WebView and takes the
 * optional hardCodedData title from the intent or from saved state. onResume loads the page
 * whenever the shared needsReload flag is set, first applying hardCodedData as the current title.
 * The back key walks the WebView history before leaving, and the action button shares the current
 * title and page URL.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.util.UrlUtils;

public class wiki_ArticleBody extends _wiki_BonfireActivity implements View.OnClickListener, View.OnKeyListener {
	// =======================
	// Private Data
	// =======================
	String pageUrl = "";
	public String hardCodedData = null;
	Button actionButton;
	TextView statusText;
	WebView webView;
	RelativeLayout rootLayout;

	// =======================
	// Override Methods
	// =======================
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(final View theView) {

		if (theView == actionButton) {
			// A pageUrl shorter than six characters, including its initial empty string, is passed
			// as null instead of the URL.
			wikiApplication.facebookSharer.shareArticle(this, wikiApplication.currentTitle, (pageUrl.length() < 6 ? null : pageUrl));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		Bundle extras = null;

		super.onCreate(savedInstanceState);

		setContentView(AttrIds.articleBodyLayout);

		rootLayout = (RelativeLayout) findViewById(ResourceIds.listContainerId);

		statusText = (TextView) findViewById(ResourceIds.titleViewId);
		actionButton = (Button) findViewById(ResourceIds.actionButtonId);
		webView = (WebView) findViewById(ResourceIds.webViewId);

		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.INVISIBLE);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Built-in zoom controls are enabled only on Gingerbread MR1 and older, matching the reset
		// done in onDestroy.
		if (wikiApplication.sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.getSettings().setBuiltInZoomControls(true);
		}

		webView.setWebViewClient(new ArticleWebViewClient(this, this));
		webView.setWebChromeClient(new ArticleChromeClient(this, this));
		// Initial zoom follows screen size. 480x320 gives 100 and 1280x720 gives 180. Both
		// dimensions must pass each test, so a mixed size such as 960x540 gives 150.
		if (wikiApplication.screenWidth <= 480 && wikiApplication.screenHeight <= 480) {
			webView.setInitialScale(100);
		} else if (wikiApplication.screenWidth >= 720 && wikiApplication.screenHeight >= 720) {
			webView.setInitialScale(180);
		} else {
			webView.setInitialScale(150);
		}

		// On a fresh launch this forces a load in onResume and reads hardCodedData from the intent
		// extras. A recreated activity instead restores the WebView history and the hardCodedData
		// saved in onSaveInstanceState.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();

			// The webView shows refreshed data only if this is TRUE.
			wikiApplication.needsReload = true;

			if (extras != null) {
				hardCodedData = extras.getString("hardCodedData");
			}
		} else {
			// Restore the state of the WebView
			webView.restoreState(savedInstanceState);
			hardCodedData = savedInstanceState.getString("hardCodedData");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(LayoutIds.articleBodyMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		// The clients are detached before destroy so the WebView no longer calls back into this
		// activity, and the field is nulled once it is destroyed.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		if (wikiApplication.sdkVersion <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			webView.getSettings().setBuiltInZoomControls(false);
		}
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKey(final View theView, final int keyCode, final KeyEvent event) {

		return false;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean flag;

		flag = false;
		// Back moves through the WebView's own page history first; the key reaches the default
		// handling only when there is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		int idx;

		idx = item.getItemId();
		if (idx == ResourceIds.refreshItemId) {
			// Refresh reruns onResume directly with needsReload set, so the page is requested
			// again without leaving the screen.
			wikiApplication.needsReload = true;
			onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {

		String urlString;
		String wikiEncodedTitle;

		super.onResume();

		if (wikiApplication.needsReload) {
			// When hardCodedData is present, it overrides the shared current title on every
			// reload.
			if (hardCodedData != null) {
				wikiApplication.setCurrentTitle(this, hardCodedData);
			}

			if (wikiApplication.getCurrentTitle() == null) {
				// With no title there is nothing to load, so the error is logged with the SDK
				// version as its label and the screen closes.
				wikiApplication.analyticsTracker.trackEvent("Error", // Category
						"wiki_ArticleBody.onResume - null wikiApplication.getGlobalQuery", // Action
						Integer.toString(wikiApplication.sdkVersion), // Label
						0); // Value
				// Close this screen.
				finish();
				return;
			}

			urlString = "Command=Wikimobile_GetArticle&ot=1&q=1";
			// The random-article title string switches the query to a random request. The
			// cachebuster, 0 to 9999 taken from the clock, makes the URL differ between requests.
			if (!wikiApplication.getCurrentTitle().equals(getString(StringIds.randomQuery))) {
				// Add the title query term.
				wikiEncodedTitle = URLEncoder.encode(wikiApplication.getCurrentTitle());
				urlString += "&ti=" + wikiEncodedTitle;
			} else {
				// Ask for a random article.
				urlString += "&random=1";
				urlString += "&cachebuster=" + (System.currentTimeMillis() % 10000);
			}

			// The whole query string is signed before it is appended to the base URL.
			String signedData = UrlUtils.signQuery(urlString);

			webView.loadUrl(wikiApplication.baseUrl + signedData);
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state and hardCodedData saved here are what onCreate restores when
		// savedInstanceState is non-null.
		webView.saveState(outState);
		outState.putString("hardCodedData", hardCodedData);
	}

	// =======================
	// Helper Methods
	// =======================
	@Override
	final boolean needsRefresh() {
		return false;
	}

	@Override
	final View[] getViewsToRecycle() {
		return new View[] { actionButton };
	}

	@Override
	public final int getAdSlot() {
		return AdController.articleAdSlot;
	}

	@Override
	final boolean shouldShowAds() {
		return true;
	}

	@Override
	final String getScreenTitle() {
		if (wikiApplication.isWhiteLabel) {
			return getString(StringIds.appName);
		}
		return wikiApplication.getCurrentTitle();
	}
}
