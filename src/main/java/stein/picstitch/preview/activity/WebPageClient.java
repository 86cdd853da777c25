package stein.picstitch.preview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class WebPageClient extends WebViewClient {
	final wiki_WebPage outer;
	wiki_WebPage webPage;
	public WebPageClient(wiki_WebPage page, wiki_WebPage targetPage) {
		super();
		outer = page;
		webPage = targetPage;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webPage.setProgressBarIndeterminateVisibility(false);
		webPage.titleView.setText(wikiApplication.instance.getString(StringIds.loadedStatus));
		// A finished load clears needsLoad; shouldOverrideUrlLoading sets it again before handing
		// a link to another app.
		outer.needsLoad = false;
		wikiApplication.analyticsTracker.dispatch();
	}
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		webPage.setProgressBarIndeterminateVisibility(true);
		webPage.titleView.setText(wikiApplication.instance.getString(StringIds.loadingText)+"...");
		outer.adManager.showAds(webPage, null);
	}
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("fanapp", "onReceivedError() failingUrl="+failingUrl);
		webPage.titleView.setText(StringIds.errorStatus);
		view.loadData(webPage.getString(StringIds.errorPage), "text/html", "UTF-8");
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!(url.contains("market://") && !url.contains("text/html"))) {
			view.loadUrl(url);
		} else {
			outer.needsLoad = true;
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				webPage.startActivity(intent);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link", url, 0);
			} catch (Throwable t) {
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link Failed", url, 0);
				// A failed launch only shows a toast, and needsLoad stays true.
				Toast.makeText(webPage, "Your device does not support "+url, Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}
}
