/*
 * Relays WebView load progress to the web-page screen: between 34 and 66 percent its title view
 * shows a connecting message, and each update scales 0 to 100 to the 0 to 10000 bar range.
 */
package stein.picstitch.preview.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class WebPageChromeClient extends WebChromeClient {
	final wiki_WebPage outer;
	wiki_WebPage page;
	public WebPageChromeClient(wiki_WebPage webPage, wiki_WebPage targetPage) {
		super();
		outer = webPage;
		page = targetPage;
	}
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		if (progress > 33 && progress < 67) {
			page.titleView.setText(wikiApplication.instance.getString(StringIds.connectingText)+"...");
		}
		page.setProgress(progress * 100);
	}
}
