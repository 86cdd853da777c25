/*
 * Drives the main menu, and the screens it opens, under Robolectric against the test server
 * inherited as server, whose settings steer what the menu shows. Tests start the menu with
 * startMenu, act on its views, and follow each started intent by building the next activity by
 * hand. articleTab plays the tab host and loadPage plays the WebView. loadPage fetches the page
 * from the server and replays the client callbacks, so the article screen sees a finished load.
 * The later tests fix the rules: blank input, dot commands, a single search per Enter, kept
 * suggestions and the fallback for a locale without a country.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stein.picstitch.preview.activity.wiki_About;
import stein.picstitch.preview.activity.wiki_ArticleBody;
import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_SimpleTextEntry;
import stein.picstitch.preview.locale.LocaleFormats;

/** The main menu: start, search, suggestions, About, the options-menu items, and the wikiApplication rules they rest on. */
public class MainMenuTest extends AppTestBase
{
	@Before
	public void freshProcess()
	{
		// Static state that a new process would not have (earlier tests run in the same one).
		wikiApplication.billingManager = null;
		wikiApplication.installedAppFound = false;
	}

	// ---- what the main menu does

	@Test
	public void launcherOpensMenuWithServerSettingsAndNotification()
	{
		// This setting makes the menu show the welcome dialog that the test checks at the end.
		server.setSetting("showNotification", "true");
		Context app = RuntimeEnvironment.getApplication();
		// Confirms that the manifest's launcher entry is the main menu.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(wiki_MainMenu.class.getName(), launch.getComponent().getClassName());

		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class, launch).setup().get();
		settle();

		// Only visible buttons are collected, in layout order; with default settings the last one
		// is Upgrade rather than About.
		assertEquals(List.of("Search", "Random article", "Popular", "Live feed", "History", "Near me", "Upgrade"), buttons(menu));
		assertEquals("", text(menu, ResourceIds.statusTextId));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hello", shadowOf(dialog).getTitle().toString());
		assertEquals("Welcome to the wiki reader!", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void typedTitleOpensArticleTabsAndLoadsIt() throws Exception
	{
		wiki_MainMenu menu = startMenu();
		type(menu, "Eiffel Tower");
		menu.findViewById(ResourceIds.searchButtonId).performClick();

		wiki_ArticleBody article = articleTab(shadowOf(menu).getNextStartedActivity());
		String url = shadowOf(webView(article)).getLastLoadedUrl();
		// The title travels form-encoded, with the space as '+'.
		assertTrue(url, url.contains("Command=Wikimobile_GetArticle") && url.contains("&ti=Eiffel+Tower"));
		// After the simulated load, the screen title is the page title and the status view reads
		// Ready.
		loadPage(article);
		assertEquals("Eiffel Tower", article.getTitle().toString());
		assertEquals("Ready", text(article, ResourceIds.titleViewId));
	}

	@Test
	public void typedPrefixFillsSuggestionsFromWikiSearch()
	{
		wiki_MainMenu menu = startMenu();
		// The prefix "lo" matches London and Louvre in the server's wiki search.
		assertEquals(List.of("London", "Louvre"), suggestions(menu, "lo"));
	}

	@Test
	public void aboutShowsVersionAndAppName()
	{
		// no store purchase (the server shows no ads) and no unlock offer: the menu keeps About instead of Upgrade
		server.setSetting("adsShown", "false");
		server.setSetting("offer");
		wiki_MainMenu menu = startMenu();
		assertTrue(buttons(menu).contains("About"));
		menu.findViewById(ResourceIds.aboutButtonId).performClick();

		Intent about = shadowOf(menu).getNextStartedActivity();
		assertEquals(wiki_About.class.getName(), about.getComponent().getClassName());
		wiki_About screen = Robolectric.buildActivity(wiki_About.class, about).setup().get();
		// The about text starts with the app name and version on its own line.
		assertTrue(text(screen, ResourceIds.aboutTextId).startsWith("Wiki Reader 1.00\n"));
		assertEquals("About", screen.getTitle().toString());
	}

	@Test
	public void searchMenuItemLoadsTheEnteredTitle() throws Exception
	{
		wiki_ArticleBody article = openArticle("Paris");
		// The menu item is invoked directly, without opening the options menu.
		article.onOptionsItemSelected(menuItem(article, ResourceIds.searchMenuItemId));
		wiki_SimpleTextEntry entry = entryScreen(article);
		assertEquals("Type a title and press Search, or pick a list.", entry.getTitle().toString());
		((TextView) entry.findViewById(ResourceIds.entryField)).setText(" London ");
		entry.findViewById(ResourceIds.okButton).performClick();

		// The entry's result code and intent are delivered by hand against the request that the
		// article started.
		shadowOf(article).receiveResult(shadowOf(article).peekNextStartedActivityForResult().intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals("London", wikiApplication.getCurrentTitle());
		assertTrue(shadowOf(webView(article)).getLastLoadedUrl().contains("&ti=London&"));
	}

	@Test
	public void downgradeMenuItemCancelsTheCarrierUpgrade()
	{
		server.setSetting("purchased", "true");
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The purchased setting together with a carrier operator and line number make the menu
		// report the upgrade as active.
		shadowOf(tm).setNetworkOperator("310410");
		shadowOf(tm).setLine1Number("5550100");
		wiki_MainMenu menu = startMenu();
		assertEquals("Upgraded - no ads", text(menu, ResourceIds.statusTextId));

		// Here MENU_ITEM_ID is the item that asks to downgrade.
		menu.onOptionsItemSelected(menuItem(menu, ResourceIds.MENU_ITEM_ID));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(StringIds.downgradeConfirmMessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(menu.getString(StringIds.downgradeSucceeded), ShadowToast.getTextOfLatestToast());
		// Confirming restarts the main menu and flags the app as needing setup again.
		assertEquals(wiki_MainMenu.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(wikiApplication.needsSetup);
	}

	// ---- rules

	@Test
	public void emptySearchShakesAndDotCommandsOnlyToast()
	{
		wiki_MainMenu menu = startMenu();
		View search = menu.findViewById(ResourceIds.searchButtonId);
		// Whitespace only counts as empty: the field gets a shake animation and nothing is
		// started.
		type(menu, "  ");
		search.performClick();
		assertNotNull(menu.findViewById(ResourceIds.searchFieldId).getAnimation());
		// .debugup toggles, first on and then off, and only shows a toast; no screen is started.
		for (String state : new String[] { "on", "off" })
		{
			type(menu, ".debugup");
			search.performClick();
			assertEquals("Debug Upgrade is now " + state + ".", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void enterKeySearchesOnce()
	{
		wiki_MainMenu menu = startMenu();
		type(menu, "Paris");
		View field = menu.findViewById(ResourceIds.searchFieldId);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Both the key-down and the key-up are sent, but only one ArticleTabs start is recorded;
		// the second poll returns null.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void suggestionsEmptyWithoutMatchAndKeptWhenTheSearchFails()
	{
		wiki_MainMenu menu = startMenu();
		assertEquals(List.of(), suggestions(menu, "xyz"));
		assertEquals(List.of("London", "Louvre"), suggestions(menu, "lo"));
		// With the server stopped, the "lon" search fails and the earlier suggestions stay in the
		// drop-down.
		server.stop();
		assertEquals(List.of("London", "Louvre"), suggestions(menu, "lon"));
	}

	@Test
	public void menuSearchEntryChecksBlankAndCancelKeepsTheTitle() throws Exception
	{
		wiki_ArticleBody article = openArticle("Paris");
		String loaded = shadowOf(webView(article)).getLastLoadedUrl();
		article.onOptionsItemSelected(menuItem(article, ResourceIds.searchMenuItemId));
		wiki_SimpleTextEntry entry = entryScreen(article);
		TextView field = entry.findViewById(ResourceIds.entryField);
		field.setText("  ");
		entry.findViewById(ResourceIds.okButton).performClick();
		// A blank entry is refused: the screen stays open and the field shakes.
		assertFalse(entry.isFinishing());
		assertNotNull(field.getAnimation());

		field.setText("London");
		// Cancel finishes the entry, and its result leaves both the title and the loaded URL as
		// they were.
		entry.findViewById(ResourceIds.cancelButton).performClick();
		assertTrue(entry.isFinishing());
		shadowOf(article).receiveResult(shadowOf(article).peekNextStartedActivityForResult().intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		assertEquals("Paris", wikiApplication.getCurrentTitle());
		assertEquals(loaded, shadowOf(webView(article)).getLastLoadedUrl());
	}

	@Test
	public void deviceLocaleWithoutCountryCountsAsTheUS()
	{
		Locale saved = Locale.getDefault();
		// Locale.ROOT has an empty country and language; the menu falls back to US, and the empty
		// language leaves the trailing space in "US ".
		Locale.setDefault(Locale.ROOT);
		try
		{
			startMenu();
			assertEquals("US ", LocaleFormats.countryCode + " " + LocaleFormats.language);
		}
		finally
		{
			// Restores the default so later tests in the same process keep the original locale.
			Locale.setDefault(saved);
		}
	}

	// ---- helpers

	private static List<String> buttons(Activity a)
	{
		List<String> out = new ArrayList<>();
		collect(a.findViewById(ResourceIds.menuLayoutId), out);
		return out;
	}

	private static void collect(View v, List<String> out)
	{
		// Walks the tree depth first in layout order; visibility is checked on each button, not on
		// the groups above it.
		if (v instanceof android.widget.Button && v.getVisibility() == View.VISIBLE)
			out.add(((TextView) v).getText().toString());
		else if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	private static wiki_MainMenu startMenu()
	{
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
		return menu;
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String s)
	{
		((TextView) a.findViewById(ResourceIds.searchFieldId)).setText(s);
	}

	private static List<String> suggestions(Activity a, String prefix)
	{
		AutoCompleteTextView field = a.findViewById(ResourceIds.searchFieldId);
		field.requestFocus();
		field.setText(prefix); // the view's own text watcher runs the adapter's filter
		// Idles so the filter's results are published to the adapter before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListAdapter adapter = field.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) // the rows the drop-down shows
			out.add(((TextView) adapter.getView(i, null, null)).getText().toString());
		return out;
	}

	private static WebView webView(Activity a)
	{
		return a.findViewById(ResourceIds.webViewId);
	}

	/** Starts the article tabs from the intent and, playing the tab host, the article tab they show first. */
	private static wiki_ArticleBody articleTab(Intent tabs)
	{
		assertEquals(wiki_ArticleTabs.class.getName(), tabs.getComponent().getClassName());
		wiki_ArticleTabs host = Robolectric.buildActivity(wiki_ArticleTabs.class, tabs).setup().get();
		TabHost tabHost = host.getTabHost();
		// The current tab's content intent is the article tab, which is built by hand because the
		// tab host does not start it here.
		Intent first = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(wiki_ArticleBody.class, first).setup().get();
	}

	private static wiki_ArticleBody openArticle(String title) throws Exception
	{
		wiki_MainMenu menu = startMenu();
		type(menu, title);
		menu.findViewById(ResourceIds.searchButtonId).performClick();
		wiki_ArticleBody article = articleTab(shadowOf(menu).getNextStartedActivity());
		loadPage(article);
		return article;
	}

	/** Plays the WebView: fetches the loaded URL from the stand-in and hands its title to the screen's client. */
	private static void loadPage(wiki_ArticleBody article) throws Exception
	{
		WebView view = webView(article);
		String url = shadowOf(view).getLastLoadedUrl();
		// Fetches the same URL the WebView was asked to load, from the test server.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String html;
		try (InputStream in = c.getInputStream())
		{
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Takes the first title element, non-greedy and across lines.
		Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(html);
		assertTrue(m.find());
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		// The title is pushed between the two callbacks, so it is the view's current title when
		// onPageFinished runs.
		shadowOf(view).pushEntryToHistory(m.group(1));
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
	}

	private static MenuItem menuItem(Activity a, int id)
	{
		MenuItem item = options(a).findItem(id);
		// A missing item fails here, not with a null pointer later.
		assertNotNull(item);
		return item;
	}

	private static wiki_SimpleTextEntry entryScreen(Activity from)
	{
		// Peeks rather than polls so the request stays queued; the tests peek again to deliver the
		// entry's result.
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(wiki_SimpleTextEntry.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(wiki_SimpleTextEntry.class, intent).setup().get();
	}
}
