/*
 * Drives the article WebView through each page load, keeping its state in static wikiApplication
 * fields that the rest of the app shares. onPageStarted takes the article title from the URL's ti
 * parameter, stores it as the current title and shows ads. onPageFinished splits a coded page
 * title into those fields, records history and analytics, and backs out of blocked pages. It
 * relies on the title onPageStarted stored and only logs an error when that title is null. Link
 * taps are dropped, loaded in the same WebView or handed to an external app, and load errors
 * replace the page with the error-page string.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.db.HistoryStore;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.locale.LanguageResolver;
import stein.picstitch.preview.wikiApplication;

final class ArticleWebViewClient extends WebViewClient {
	/**
	 * outer supplies pageUrl, the action button, the ad manager and the Application object, while
	 * article receives the UI updates; the constructor takes the two separately.
	 */
	final wiki_ArticleBody outer;
	wiki_ArticleBody article;
	public ArticleWebViewClient(wiki_ArticleBody body, wiki_ArticleBody targetArticle) {
		super();
		outer = body;
		article = targetArticle;
	}
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		article.setProgressBarIndeterminateVisibility(false);

		// Cleared first so a page without a coded title leaves no earlier URL behind.
		outer.pageUrl = "";
		boolean gotCodedResults = false;
		boolean blocked = false;
		String htmlTitle = view.getTitle();
		if (htmlTitle != null) {
			// The title is split on the literal separator |||; eight or more fields mean a coded
			// result, e.g. "Cat|||3|||false|||12|||7|||0|||0|||Cat" gives title Cat, score 3,
			// category 12, view count 7, not blocked.
			String[] parts = htmlTitle.split("\\Q|||\\E");
			if (parts != null) {
				if (parts.length > 7) {
					gotCodedResults = true;
					wikiApplication.pendingTitle = parts[0];
					// Each numeric field is parsed without a guard, so a non-numeric value throws
					// NumberFormatException out of this callback.
					wikiApplication.articleScore = Byte.parseByte(parts[1]);
					wikiApplication.isSearchResults = Boolean.parseBoolean(parts[2]);
					wikiApplication.lastCategoryId = Integer.parseInt(parts[3]);
					wikiApplication.articleViewCount = Integer.parseInt(parts[4]);
					// Only the exact value 1 marks the page as blocked; any other number leaves it
					// unblocked.
					blocked = Integer.parseInt(parts[5]) == 1;
					Integer.parseInt(parts[6]);
					outer.pageUrl = parts[7];
				}
			}
		}

		String query = wikiApplication.getCurrentTitle();
		if (query != null) {
			// A search-results flag in the title marks a search results page rather than an
			// article.
			if (gotCodedResults && !wikiApplication.isSearchResults) {
				String scores = wikiApplication.articleScore+" "+wikiApplication.isSearchResults+" "+wikiApplication.lastCategoryId+" "+wikiApplication.articleViewCount;
				if (wikiApplication.debugServerCache) {
					Toast.makeText(article, scores, Toast.LENGTH_SHORT).show();
				}
				boolean isRandom = false;
				if (query != null) {
					isRandom = query.equals(article.getString(StringIds.randomTitle));
				}
				// A random-title request is replaced by the title the server actually returned,
				// with underscores turned to spaces.
				if (query == null || isRandom) {
					// parts[0] from the coded title, e.g. "New_York_City " becomes "New York
					// City".
					query = wikiApplication.pendingTitle;
					query = query.replace('_', ' ');
					query = query.trim();
					wikiApplication.currentTitle = query;
					// White-label builds keep their own window title and skip this update.
					if (!wikiApplication.isWhiteLabel) {
						article.setTitle(wikiApplication.getCurrentTitle());
					}
					// Remembered so that a later onPageStarted on a URL without a ti parameter can
					// restore this title.
					wikiApplication.resolvedRandomTitle = wikiApplication.getCurrentTitle();
				}
				// Every article read is recorded in history, unless the server blocked it.
				if (!blocked) {
					// History uses the possibly just-replaced current title, not the raw
					// pendingTitle.
					HistoryStore.markViewed(wikiApplication.getCurrentTitle());
				}
				if (article.actionButton != null) {
					outer.actionButton.setVisibility(View.VISIBLE);
				}
				article.statusText.setText(StringIds.readyStatus);
				// The analytics label is RANDOM only when query still equals the random-title
				// string; otherwise it is the title taken from the coded result.
				boolean randomPage = query.equals(article.getString(StringIds.randomTitle));
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", randomPage ? "RANDOM" : wikiApplication.pendingTitle, wikiApplication.lastCategoryId);
			} else if (gotCodedResults && wikiApplication.isSearchResults) {
				article.statusText.setText(StringIds.searchResultsStatus);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "Search results", wikiApplication.lastCategoryId);
			} else {
				Log.e("fanapp", "gotCodedResults was false for "+url);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "No coding results", 0);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - no coding results - htmlTitle", htmlTitle == null ? "null" : htmlTitle, 0);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - no coding results - url", url == null ? "null" : url, 0);
				article.statusText.setText(StringIds.errorStatus);
			}
			// Cleared on every path where a current title exists, whatever the coded result said.
			wikiApplication.needsReload = false;

			if (blocked) {
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - blocked for vulgarity", wikiApplication.pendingTitle, wikiApplication.lastCategoryId);
				Toast.makeText(article, StringIds.vulgarityBlocked, Toast.LENGTH_LONG).show();
				// A blocked page is stepped back in history, or the activity is closed when there
				// is nothing to go back to.
				if (view.canGoBack()) {
					view.goBack();
				} else {
					article.finish();
				}
			}
			wikiApplication app = ((wikiApplication)outer.getApplication());
			// Counted once per finished load that had a current title.
			app.incrementNavCount(article);
			wikiApplication.analyticsTracker.dispatch();
		} else {
			// With no current title, none of the UI, history or needsReload updates above happen;
			// only this diagnostic is shown and tracked.
			String message = "WikiWebViewClient - onPageFinished - query was null. gotCodedResults="+gotCodedResults+". wikiApplication.mTitle="+wikiApplication.pendingTitle;
			Log.e("fanapp", message);
			Toast.makeText(article, message, Toast.LENGTH_SHORT).show();
			wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "Query was null. wikiApplication.mTitle="+wikiApplication.pendingTitle, 0);
		}
	}
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The spinner and loading text set here are replaced in onPageFinished, and the action
		// button stays hidden until then.
		article.setProgressBarIndeterminateVisibility(true);
		article.statusText.setText(wikiApplication.instance.getString(StringIds.loadingText)+"...");
		if (article.actionButton != null) {
			outer.actionButton.setVisibility(View.INVISIBLE);
		}
		// The lazy group is anchored to the end, so it captures everything after &ti=; the indexOf
		// below then cuts at the next &. Example: "...&ti=New_York%20City&x=1" gives
		// "New_York%20City&x=1", then "New_York%20City", then "New_York City" after decoding.
		Pattern p = Pattern.compile("\\&ti=(.+?)\\z"); // match up to the end of the string
		Matcher m = p.matcher(url.trim());
		if (m.find()) {
			String title = m.group(1);
			int endIndex = title.indexOf('&');
			if (endIndex != -1) {
				title = title.substring(0, endIndex);
			}
			// URLDecoder also turns + into a space; if decoding fails the raw, still-encoded title
			// is kept.
			try {
				title = URLDecoder.decode(title, "utf-8");
			} catch (Exception e) {
				// Ignore
			}
			// Only for language id 10 on a traditional-Chinese region is the title passed through
			// LanguageResolver.translate before it is stored.
			if (wikiApplication.languageId == 10 && LocaleFormats.isTraditionalChineseRegion()) {
				title = LanguageResolver.translate(title);
			}
			wikiApplication.setCurrentTitle(article, title);
		} else {
			// With no ti parameter, the title from the last random result is restored, unless the
			// current title is already the random-title string.
			boolean hasTitle = (wikiApplication.getCurrentTitle() != null);
			if (!hasTitle || !wikiApplication.getCurrentTitle().equals(article.getString(StringIds.randomTitle))) {
				wikiApplication.setCurrentTitle(article, wikiApplication.resolvedRandomTitle);
			}
		}
		outer.adManager.showAds(article, null);
	}
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("fanapp", "onReceivedError() failingUrl="+failingUrl);
		article.statusText.setText(StringIds.errorStatus);
		// Replaces the failed content in the same WebView, so the failing page never shows.
		view.loadData(article.getString(StringIds.errorPage), "text/html", "UTF-8");
	}
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Always returns true, so the WebView never loads a URL by itself; index.php links are
		// dropped, GetArticle and text/html URLs are loaded here, and all others go to an external
		// app.
		if (url.contains("/w/index.php")) {
			// index.php links are swallowed without loading
		} else if (url.contains("Wikimobile_GetArticle") || (url.contains("text/html"))) {
			view.loadUrl(url);
		} else {
			try {
				// ACTION_VIEW opens whatever app handles the URL; the Throwable catch covers
				// having no handler and shows a toast instead.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				article.startActivity(intent);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link", url, 0);
				Toast.makeText(article, "Launching browser", Toast.LENGTH_SHORT).show();
			} catch (Throwable t) {
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link Failed", url, 0);
				Toast.makeText(article, "Your device does not support "+url, Toast.LENGTH_LONG).show();
			}
		}
		return true;
	}
}
