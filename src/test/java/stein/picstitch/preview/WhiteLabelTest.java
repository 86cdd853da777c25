/*
 * Robolectric tests of the white-label flavour, where the server's section list becomes the
 * article tabs and a section can be a web page. Each test turns the flavour on and clears
 * sectionArray, so the sections come from the settings reply received when startTabs builds the
 * main menu. tabs() reads each tab's label, screen and data, and openTab builds the screen a tab
 * names. WebViewLog overrides Robolectric's WebView shadow to log loadUrl calls and the initial
 * scale. No page load runs, so the tests call the WebViewClient and WebChromeClient callbacks by
 * hand.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_WebPage;
import stein.picstitch.preview.model.Option;

/** The white-label flavour: the server's sections as the article tabs, and the web page tab. */
@Config(shadows = WhiteLabelTest.WebViewLog.class)
public class WhiteLabelTest extends AppTestBase
{
	static final String GUIDE = "http://www.example.org/paris-guide.html";

	@Before
	public void whiteLabel()
	{
		whiteLabelProcess();
		WebViewLog.loads.clear();
	}

	/** The flavour switched on, in a process that has not had the settings reply yet. */
	static void whiteLabelProcess()
	{
		wikiApplication.isWhiteLabel = true;
		// A null sectionArray is the state before the settings reply. sectionsWithoutLabel...
		// shows that the tabs screen finishes if it stays null.
		wikiApplication.sectionArray = null;
		wikiApplication.facebookSharer = null;
	}

	/** Starts the launcher as a user does; the settings reply opens the article tabs. */
	static wiki_ArticleTabs startTabs()
	{
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
		// The settings reply is expected to make the menu start wiki_ArticleTabs. Robolectric only
		// records that start, so the tabs screen is built from the recorded intent.
		return Robolectric.buildActivity(wiki_ArticleTabs.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/** Label|screen|data of every tab. */
	private static String tabs(wiki_ArticleTabs tabs)
	{
		StringBuilder s = new StringBuilder();
		// Tags must run tab0, tab1 and so on without a gap, because the loop stops at the first
		// tag that has no spec.
		for (int i = 0; shadowOf(tabs.getTabHost()).getSpecByTag("tab" + i) != null; i++)
		{
			Intent intent = shadowOf(tab(tabs, i)).getContentAsIntent();
			// getShortClassName drops the component's package prefix, giving for example
			// .activity.wiki_News.
			s.append(shadowOf(tab(tabs, i)).getIndicatorLabel()).append('|').append(intent.getComponent().getShortClassName())
				.append('|').append(intent.getStringExtra("hardCodedData")).append('\n');
		}
		return s.toString();
	}

	private static TabHost.TabSpec tab(wiki_ArticleTabs tabs, int i)
	{
		return shadowOf(tabs.getTabHost()).getSpecByTag("tab" + i);
	}

	/** Taps tab number i: starts the screen its intent names, as the TabHost does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> openTab(wiki_ArticleTabs tabs, int i, String data) throws Exception
	{
		Intent intent = shadowOf(tab(tabs, i)).getContentAsIntent();
		// A non-null data replaces the tab's "hardCodedData" extra, so the same tab can be opened
		// with another URL.
		if (data != null)
		{
			intent.putExtra("hardCodedData", data);
		}
		// The class is taken from the intent and the cast to T is unchecked. A caller expecting
		// the wrong type gets a ClassCastException where it uses the result.
		ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		settle();
		return screen;
	}

	@Test
	public void serverSectionsBecomeTheArticleTabs()
	{
		// Seven sections appear in the server's order. Here the web page tab's data still carries
		// its scale suffix.
		assertEquals("Paris|.activity.wiki_ArticleBody|Paris\n"
			+ "Photos|.activity.wiki_GoogleImages|Paris\n"
			+ "Videos|.activity.wiki_YouTubeVideos|Paris\n"
			+ "News|.activity.wiki_News|Paris\n"
			+ "Tweets|.activity.wiki_TwitterTweets|Paris\n"
			+ "Chat|.activity.wiki_Chat|Paris\n"
			+ "Guide|.activity.wiki_WebPage|" + GUIDE + " [SCALE:100]\n", tabs(startTabs()));
	}

	@Test
	public void sectionsWithoutLabelTakeTheirTypesLabelAndUnknownTypesNoTab()
	{
		// Types 6 and 7 with empty labels take the labels Chat and Web. The type 5 entry gets no
		// tab, even though it has a label.
		wikiApplication.sectionArray = new Option[] { new Option(6, "", "London"), new Option(5, "Forum", "x"), new Option(7, "", GUIDE) };
		assertEquals("Chat|.activity.wiki_Chat|London\nWeb|.activity.wiki_WebPage|" + GUIDE + "\n",
			tabs(Robolectric.buildActivity(wiki_ArticleTabs.class).setup().get()));
		wikiApplication.sectionArray = null;
		// With no sections at all, the tabs screen finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(wiki_ArticleTabs.class).setup().get().isFinishing());
	}

	@Test
	public void webPageTabLoadsTheSectionsPageAndRefreshReloadsIt() throws Exception
	{
		wiki_WebPage page = WhiteLabelTest.<wiki_WebPage>openTab(startTabs(), 6, null).get();
		WebView webView = (WebView) page.findViewById(ResourceIds.web_view);
		TextView status = (TextView) page.findViewById(ResourceIds.title);
		// Index 6 is the Guide tab. The URL loaded is expected without the scale suffix that the
		// tab's data carries.
		String url = shadowOf(webView).getLastLoadedUrl();
		assertEquals(GUIDE, url);
		// the WebView's part: the page from the stand-in through the proxy, its progress and the end of the load
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Reads the whole reply and keeps only the text inside <title>. The (?s) flag lets . cross
		// line breaks.
		String html = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertEquals("Paris guide", html.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
		// Robolectric never calls these callbacks, so each one is invoked by hand and the status
		// line checked after it: page started, progress at 50, page finished.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		assertEquals("Loading...", status.getText().toString());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
		assertEquals("Connecting...", status.getText().toString());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		assertEquals("Done", status.getText().toString());
		assertEquals("Wiki Reader", page.getTitle().toString());

		// its menu holds Refresh alone, which reloads the page
		Menu options = options(page);
		// Refresh is the only item. Selecting it must call loadUrl again, so the log holds the
		// first load and the reload.
		assertEquals(1, options.size());
		page.onOptionsItemSelected(options.getItem(0));
		assertEquals(Arrays.asList(GUIDE, GUIDE), WebViewLog.loads);
	}

	@Test
	public void scaleOptionOfThePageUrlSetsTheInitialZoom() throws Exception
	{
		wiki_ArticleTabs tabs = startTabs();
		// Three forms of tab data: a numeric scale, a non-numeric one, and none.
		String[] urls = { GUIDE + " [SCALE:150]", GUIDE + " [SCALE:big]", GUIDE };
		StringBuilder seen = new StringBuilder();
		for (String url : urls)
		{
			WebViewLog.loads.clear();
			openTab(tabs, 6, url);
			seen.append(WebViewLog.scale).append(' ').append(WebViewLog.loads).append('\n');
		}
		// 150 is applied, while a non-numeric option and a missing one both give 100. The plain
		// page URL is loaded each time.
		assertEquals("150 [" + GUIDE + "]\n100 [" + GUIDE + "]\n100 [" + GUIDE + "]\n", seen.toString());
	}

	@Test
	public void linksLoadInPlaceMarketLinksOpenTheStoreAndErrorsShowTheErrorPage() throws Exception
	{
		ActivityController<wiki_WebPage> tab = openTab(startTabs(), 6, null);
		wiki_WebPage page = tab.get();
		WebView webView = (WebView) page.findViewById(ResourceIds.web_view);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, GUIDE);

		// An http link stays in this WebView: returning true means the app handled it, and the app
		// is expected to load it with loadUrl itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.org/louvre.html"));
		assertEquals("http://www.example.org/louvre.html", shadowOf(webView).getLastLoadedUrl());
		// the WebView's part: the page it loaded is in its history, which a rotation keeps
		shadowOf(webView).pushEntryToHistory("http://www.example.org/louvre.html");
		// recreate() takes the activity through a configuration change. The log still holds only
		// two loads, so the new screen brings back louvre.html without calling loadUrl.
		tab.recreate();
		assertEquals(Arrays.asList(GUIDE, "http://www.example.org/louvre.html"), WebViewLog.loads);
		page = tab.get();
		webView = (WebView) page.findViewById(ResourceIds.web_view);
		client = shadowOf(webView).getWebViewClient();
		assertEquals("http://www.example.org/louvre.html", webView.getUrl());
		// A market: link is not loaded in the WebView. It must start ACTION_VIEW for the store
		// instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=org.example.unlockapp"));
		Intent store = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=org.example.unlockapp", store.getAction() + " " + store.getData());
		// back from the store, the section's page loads again
		tab.pause().resume();
		assertEquals(GUIDE, shadowOf(webView).getLastLoadedUrl());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The app must show its error title and put its
		// error HTML in through loadData.
		client.onReceivedError(webView, -2, "host lookup", GUIDE);
		assertEquals("Error loading page", ((TextView) page.findViewById(ResourceIds.title)).getText().toString());
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("This page could not be loaded."));
	}

	/** Records what the WebView was asked to load, and its initial scale. */
	@Implements(WebView.class)
	public static class WebViewLog extends ShadowWebView
	{
		/**
		 * The log is static and shared by every WebView, so tests clear it before use.
		 */
		static final List<String> loads = new ArrayList<>();
		static int scale;

		@Implementation
		protected void loadUrl(String url)
		{
			loads.add(url);
			// super keeps Robolectric's own record, which getLastLoadedUrl reads.
			super.loadUrl(url);
		}

		@Implementation
		protected void setInitialScale(int percent)
		{
			// Only records the percent; super is not called.
			scale = percent;
		}
	}
}
