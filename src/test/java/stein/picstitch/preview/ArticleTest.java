package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stein.picstitch.preview.activity.wiki_ArticleBody;
import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.db.HistoryStore;

/** The random article and the article page: the article tab against the stand-in's pages. */
public class ArticleTest extends AppTestBase
{
	/**
	 * Every article load starts with this query. A random load adds
	 * &random=1&cachebuster=<digits>, a title adds &ti=<form-encoded title>, and &sig= always
	 * comes last.
	 */
	private static final String ARTICLE = "Command=Wikimobile_GetArticle&ot=1&q=1";

	@Before
	public void noTitle()
	{
		// currentTitle is static and may stay set from another test. Clearing it shows the random
		// article's title came from the page.
		wikiApplication.currentTitle = null;
	}

	@Test
	public void randomArticleBecomesCurrentTitleAndEntersHistory() throws Exception
	{
		wiki_ArticleBody body = open(null);
		String url = shadowOf(web(body)).getLastLoadedUrl();
		// Cuts off the base URL and everything from &sig= onward, leaving exactly the signed
		// query.
		String query = url.substring(wikiApplication.baseUrl.length(), url.indexOf("&sig="));
		// The cachebuster digits change per load, so they are matched by pattern; Pattern.quote
		// keeps the & and = literal.
		assertTrue(url, query.matches(Pattern.quote(ARTICLE + "&random=1&cachebuster=") + "\\d+"));
		// Recomputing the signature shows that sig covers exactly this query text.
		assertEquals(wikiApplication.baseUrl + signed(query), url);

		String page = load(body);
		// The random article is not known in advance, so its title is read from the page's h1.
		String title = between(page, "<h1>", "</h1>");
		assertEquals(title, wikiApplication.getCurrentTitle());
		assertEquals(title, body.getTitle().toString());
		assertEquals(Collections.singletonList(title), HistoryStore.getHistory());
	}

	@Test
	public void articleLinkOpensTheOtherArticleAndRefreshReloadsIt() throws Exception
	{
		wiki_ArticleBody body = open("Paris");
		String page = load(body);
		assertEquals("Paris", wikiApplication.getCurrentTitle());
		assertEquals("Ready", status(body));
		assertEquals(View.VISIBLE, body.findViewById(ResourceIds.actionButtonId).getVisibility());

		// Returning true means the screen takes the link over and loads its own signed URL, which
		// load() then fetches.
		assertTrue(client(body).shouldOverrideUrlLoading(web(body), link(page, "Eiffel Tower")));
		load(body);
		assertEquals("Eiffel Tower", wikiApplication.getCurrentTitle());
		assertEquals("Ready", status(body));
		assertEquals(3, wikiApplication.articleViewCount);

		shadowOf(body).clickMenuItem(ResourceIds.refreshItemId);
		// Refresh rebuilds a signed URL from the current title, with the space form-encoded as
		// "+".
		assertEquals(wikiApplication.baseUrl + signed(ARTICLE + "&ti=Eiffel+Tower"), shadowOf(web(body)).getLastLoadedUrl());
		load(body);
		assertEquals("Eiffel Tower", wikiApplication.getCurrentTitle());
		// The refresh counts as another view, taking 3 to 4.
		assertEquals(4, wikiApplication.articleViewCount);
		// searched and linked articles are recorded too, newest first
		assertEquals(Arrays.asList("Eiffel Tower", "Paris"), HistoryStore.getHistory());
	}

	@Test
	public void unknownTitleGivesSearchResultsWithTheTitleReadBackWhole() throws Exception
	{
		wiki_ArticleBody body = open("Rock & Roll");
		// The "&" is percent-encoded as %26, so it cannot split the query.
		assertTrue(shadowOf(web(body)).getLastLoadedUrl().contains("&ti=Rock+%26+Roll&sig="));
		load(body);
		// the stand-in decoded it (its coded title repeats the query) and the screen read it back from the URL
		assertEquals("Rock & Roll", wikiApplication.pendingTitle);
		assertEquals("Rock & Roll", wikiApplication.getCurrentTitle());
		assertEquals("Search results", status(body));
		// Search results hide the action button.
		assertEquals(View.INVISIBLE, body.findViewById(ResourceIds.actionButtonId).getVisibility());
	}

	@Test
	public void blockedPageIsLeft() throws Exception
	{
		// opened directly: nothing to go back to, so the screen closes
		wiki_ArticleBody body = open("Rude Words");
		load(body);
		assertEquals("This page has been blocked.", ShadowToast.getTextOfLatestToast());
		assertTrue(body.isFinishing());

		// reached through a link on the search results: the view goes back to them
		body = open("rude");
		String page = load(body);
		assertEquals("Search results", status(body));
		client(body).shouldOverrideUrlLoading(web(body), link(page, "Rude Words"));
		load(body);
		// One go-back on the view, instead of closing the screen.
		assertEquals(1, shadowOf(web(body)).getGoBackInvocations());
		assertFalse(body.isFinishing());
		// neither blocked pages nor search results enter history
		assertEquals(null, HistoryStore.getHistory());
	}

	/** Starts the main menu and asks for the title (null: the random button); returns the article tab. */
	static wiki_ArticleBody open(String title)
	{
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
		if (title == null)
		{
			menu.findViewById(ResourceIds.randomButtonId).performClick();
		}
		else
		{
			((TextView) menu.findViewById(ResourceIds.searchFieldId)).setText(title);
			menu.findViewById(ResourceIds.searchButtonId).performClick();
		}
		return articleTab(shadowOf(menu).getNextStartedActivity());
	}

	/** Opens the article tabs; Robolectric's TabHost starts no tab, so the test starts the first tab's screen. */
	static wiki_ArticleBody articleTab(Intent tabsIntent)
	{
		wiki_ArticleTabs tabs = Robolectric.buildActivity(wiki_ArticleTabs.class, tabsIntent).setup().get();
		// "tab0" is the article tab.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab0")).getContentAsIntent();
		return Robolectric.buildActivity(wiki_ArticleBody.class, tab).setup().get();
	}

	/**
	 * Plays the WebView's part: fetches the URL the screen loaded from the stand-in and reports the page
	 * (its title, through the shadow's history entry) to the screen's own clients. Returns the HTML.
	 */
	static String load(wiki_ArticleBody body) throws Exception
	{
		WebView web = web(body);
		ShadowWebView view = shadowOf(web);
		String url = view.getLastLoadedUrl();
		// Reported before the fetch, in the order a real WebView reports, so the status changes
		// happen in the screen's real order.
		client(body).onPageStarted(web, url, null);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String page;
		try (InputStream in = c.getInputStream())
		{
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Unescaped because the page's title is HTML text; "Rock &amp; Roll" must reach the screen
		// as "Rock & Roll".
		view.pushEntryToHistory(unescape(between(page, "<title>", "</title>")));
		// Progress 100 is reported before onPageFinished, matching the WebView's order.
		view.getWebChromeClient().onProgressChanged(web, 100);
		client(body).onPageFinished(web, url);
		return page;
	}

	private static String link(String page, String title)
	{
		// Titles are form-encoded in links, so "Eiffel Tower" is found as ti=Eiffel+Tower; the
		// quote keeps the "+" literal.
		Matcher m = Pattern.compile("href=\"([^\"]*ti=" + Pattern.quote(title.replace(' ', '+')) + ")\"").matcher(page);
		assertTrue(title, m.find());
		// The href holds "&amp;" between parameters, and unescaping gives the URL the screen would
		// receive.
		return unescape(m.group(1));
	}

	private static WebView web(wiki_ArticleBody body)
	{
		return body.findViewById(ResourceIds.webViewId);
	}

	private static WebViewClient client(wiki_ArticleBody body)
	{
		return shadowOf(web(body)).getWebViewClient();
	}

	private static String status(wiki_ArticleBody body)
	{
		return ((TextView) body.findViewById(ResourceIds.titleViewId)).getText().toString();
	}

	private static String between(String s, String start, String end)
	{
		int from = s.indexOf(start) + start.length();
		// The end is searched only after the start, so an earlier end marker is not picked up.
		return s.substring(from, s.indexOf(end, from));
	}

	private static String unescape(String html)
	{
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** The query with its signature: the MD5 of the whole query in lowercase hex. */
	private static String signed(String query) throws Exception
	{
		// The result is the query followed by &sig= and 32 hex digits.
		StringBuilder s = new StringBuilder(query).append("&sig=");
		for (byte b : MessageDigest.getInstance("MD5").digest(query.getBytes(StandardCharsets.UTF_8)))
		{
			// %02x pads to two digits and formats a byte as unsigned: 5 gives "05" and -1 gives
			// "ff".
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}
}
