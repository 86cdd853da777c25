/*
 * Hosts a tab bar in which each tab launches a content activity: article body, images, videos,
 * news, tweets and, in white-label builds, chat and a web page. Non-white-label builds always get
 * the same five tabs. White-label builds add one tab per entry of the application's section array
 * and pass each entry's value as the hardCodedData extra that the child activity reads. A child's
 * title change becomes the window title, and the page view is recorded once the tabs are set up.
 */
package stein.picstitch.preview.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.model.Option;
import stein.picstitch.preview.wikiApplication;
import stein.picstitch.preview.util.UrlUtils;

public class wiki_ArticleTabs extends TabActivity{
	// =======================
	// Private Data
	// =======================
	TabHost tabHost;

	// =======================
	// Override Methods
	// =======================
	@Override
	protected void onChildTitleChanged(final Activity childActivity, final CharSequence title ) {
		super.onChildTitleChanged(childActivity, title);
		// Whatever title the current child activity sets becomes this activity's window title.
		setTitle(title);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // You must call super or you will crash.
		// Window features have to be requested before setContentView; both progress indicators are
		// enabled here.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(AttrIds.articleTabsLayout);

		tabHost = getTabHost();

		if (!wikiApplication.isWhiteLabel) {
			//
			// Create an Intent to launch an Activity for each tab
			//
			final Intent articleIntent = new Intent(this, wiki_ArticleBody.class);
			// Tab tags run from tab0 to tab4 in the order the tabs are added, so the article tab
			// comes first.
			int tabNumber=0;
			UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, articleIntent, getString(StringIds.articleTabLabel));

			final Intent imagesIntent = new Intent(this, wiki_GoogleImages.class);
			UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, imagesIntent, getString(StringIds.imagesTabLabel));

			final Intent videosIntent = new Intent(this, wiki_YouTubeVideos.class);
			UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, videosIntent, getString(StringIds.videosTabLabel));

			final Intent newsIntent = new Intent(this, wiki_News.class);
			UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, newsIntent, getString(StringIds.newsTabLabel));

			final Intent tweetsIntent = new Intent(this, wiki_TwitterTweets.class);
			UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, tweetsIntent, getString(StringIds.tweetsTabLabel));
		} else {
			int tabNumber = 0;
			if (wikiApplication.sectionArray == null) {
				// The app has not properly initialized.
				finish();
				// Returning here also skips the page-view tracking at the end of onCreate.
				return;
			}

			// One tab per configured section, chosen by the section's code.
			for (Option option : wikiApplication.sectionArray) {
				// Codes map 0 to article, 1 to videos, 2 to images, 3 to news, 4 to tweets, 6 to
				// chat and 7 to web page. Any other code, such as 5, adds no tab and uses no tag
				// number, so the tags stay consecutive.
				switch (option.code) {
				case 0: {
					final Intent articleIntent = new Intent(this, wiki_ArticleBody.class);
					// option.value becomes the hardCodedData extra, which wiki_ArticleBody applies
					// as the current title when it loads.
					articleIntent.putExtra("hardCodedData", option.value);
					// An empty option title falls back to the default label for that tab type.
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, articleIntent, (option.title.length() > 0 ? option.title : getString(StringIds.articleTabLabel)));
					break;
				}
				case 2: {
					final Intent imagesIntent = new Intent(this, wiki_GoogleImages.class);
					imagesIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, imagesIntent, (option.title.length() > 0 ? option.title : getString(StringIds.imagesTabLabel)));
					break;
				}
				case 1: {
					final Intent videosIntent = new Intent(this, wiki_YouTubeVideos.class);
					videosIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, videosIntent, (option.title.length() > 0 ? option.title : getString(StringIds.videosTabLabel)));
					break;
				}
				case 3: {
					final Intent newsIntent = new Intent(this, wiki_News.class);
					newsIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, newsIntent, (option.title.length() > 0 ? option.title : getString(StringIds.newsTabLabel)));
					break;
				}
				case 4: {
					final Intent tweetsIntent = new Intent(this, wiki_TwitterTweets.class);
					tweetsIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, tweetsIntent, (option.title.length() > 0 ? option.title : getString(StringIds.tweetsTabLabel)));
					break;
				}
				case 6: {
					final Intent chatIntent = new Intent(this, wiki_Chat.class);
					chatIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, chatIntent, (option.title.length() > 0 ? option.title : getString(StringIds.chatTabLabel)));
					break;
				}
				case 7: {
					final Intent webPageIntent = new Intent(this, wiki_WebPage.class);
					webPageIntent.putExtra("hardCodedData", option.value);
					UrlUtils.addTab(this, tabHost, "tab" + tabNumber++, webPageIntent, (option.title.length() > 0 ? option.title : getString(StringIds.webPageTabLabel)));
					break;
				}
				default:
					break;
				}
			}
		}

		wikiApplication.analyticsTracker.trackPageView("/wiki_ArticleTabs");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
