/*
 * Relays WebView load progress to the article screen: between 34 and 66 percent the status text
 * shows a connecting message, and each update also moves the screen's progress bar.
 */
package stein.picstitch.preview.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.wikiApplication;

final class ArticleChromeClient extends WebChromeClient {
	final wiki_ArticleBody outer;
	wiki_ArticleBody article;
	public ArticleChromeClient(wiki_ArticleBody body, wiki_ArticleBody targetArticle) {
		super();
		outer = body;
		article = targetArticle;
	}
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		if (progress > 33 && progress < 67) {
			article.statusText.setText(wikiApplication.instance.getString(StringIds.connectingText)+"...");
		}
		// WebView reports 0 to 100, so multiplying by 100 gives the 0 to 10000 range
		// Activity.setProgress uses for a full bar.
		article.setProgress(progress * 100);
	}
}
