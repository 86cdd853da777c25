/*
 * Checks the History screen reached from the main menu and the HistoryStore behind it: listing
 * newest first, opening a row, removing one, clearing all, keeping one row per title and capping
 * at 100 titles. Titles are recorded straight through HistoryStore.markViewed by read. read waits
 * for the clock to tick between titles, so each entry's time is strictly later and the order is
 * fixed. The helpers row and rows idle the main looper before reading the ListView, so adapter
 * changes show up.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stein.picstitch.preview.activity.wiki_ArticleBody;
import stein.picstitch.preview.activity.wiki_History;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.db.HistoryStore;

/** History and the history store's rules. */
public class HistoryTest extends AppTestBase
{
	@Before
	public void noStoredList()
	{
		// the list adapter is kept in a static field across visits (and across tests in one sandbox)
		wikiApplication.historyAdapter = null;
		// The current title is static as well, so it is cleared so that a title left by an earlier
		// test does not count.
		wikiApplication.currentTitle = null;
	}

	@Test
	public void readArticlesAreListedNewestFirstOpenedRemovedAndCleared() throws Exception
	{
		// Read in the order Paris, London, Big Ben, so the list shows them reversed.
		read("Paris", "London", "Big Ben");
		wiki_History history = openHistory().get();
		assertEquals("3 articles in history", header(history));
		assertEquals(Arrays.asList("Big Ben", "London", "Paris"), rows(history));

		// Row 1 is London; tapping its title sets the current title and starts the article tabs.
		row(history, 1).findViewById(ResourceIds.title).performClick();
		assertEquals("London", wikiApplication.getCurrentTitle());
		wiki_ArticleBody body = ArticleTest.articleTab(shadowOf(history).getNextStartedActivity());
		WebView web = body.findViewById(ResourceIds.webViewId);
		String url = shadowOf(web).getLastLoadedUrl();
		// The title reaches the server in the ti parameter, followed by sig.
		assertTrue(url, url.contains("&ti=London&sig="));
		// read again, it moves to the top
		ArticleTest.load(body);
		// Loading the article records it again, so London moves to the top of the store.
		assertEquals(Arrays.asList("London", "Big Ben", "Paris"), HistoryStore.getHistory());

		// The open screen was not reloaded, so row 0 is still Big Ben; removing it leaves London
		// and Paris.
		row(history, 0).findViewById(ResourceIds.button).performClick();
		assertEquals("2 articles in history", header(history));
		assertEquals(Arrays.asList("London", "Paris"), rows(history));

		clearHistory(history, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("London", "Paris"), rows(history));
		clearHistory(history, DialogInterface.BUTTON_POSITIVE);
		assertEquals("0 articles in history", header(history));
		assertEquals(0, rows(history).size());
		// A cleared store returns null rather than an empty list.
		assertNull(HistoryStore.getHistory());
	}

	@Test
	public void laterVisitShowsNewReadsAndAStaleRemoveIsRefused() throws Exception
	{
		read("Paris");
		ActivityController<wiki_History> first = openHistory();
		assertEquals(Arrays.asList("Paris"), rows(first.get()));
		// The first visit is fully destroyed; the second must show the new read even though the
		// adapter lives on in a static field.
		first.pause().stop().destroy();

		read("Mount Everest");
		wiki_History history = openHistory().get();
		assertEquals(Arrays.asList("Mount Everest", "Paris"), rows(history));

		// a second tap on a row's remove button before the list is redrawn
		View remove = row(history, 0).findViewById(ResourceIds.button);
		remove.performClick();
		// The second click targets a title that is already removed, so the store refuses it, a
		// toast reports it, and the list stays Paris.
		remove.performClick();
		assertEquals("Could not delete 'Mount Everest' from history", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Paris"), rows(history));
	}

	@Test
	public void storeKeepsOneRowPerTitleNewestFirstAndAtMostAHundred() throws Exception
	{
		// Reading a title again keeps one row for it and moves it to the top; the title contains
		// quotes.
		read("Rock 'n' Roll", "Paris", "Rock 'n' Roll");
		assertEquals(Arrays.asList("Rock 'n' Roll", "Paris"), HistoryStore.getHistory());
		// removeFromHistory returns true when a row was deleted.
		assertTrue(HistoryStore.removeFromHistory("Rock 'n' Roll"));
		assertEquals(Arrays.asList("Paris"), HistoryStore.getHistory());

		// Paris plus 100 new titles make 101, one over the cap, so Paris as the oldest is dropped.
		for (int i = 1; i <= 100; i++)
		{
			read("Article " + i);
		}
		List<String> kept = HistoryStore.getHistory();
		assertEquals(100, kept.size());
		assertEquals("Article 100", kept.get(0));
		assertEquals("Article 1", kept.get(99));
		// the oldest entry was deleted from the store, not only left out
		assertFalse(HistoryStore.removeFromHistory("Paris"));
	}

	/** Records each title as read (as the article screen does), each one at a later millisecond. */
	private static void read(String... titles)
	{
		for (String title : titles)
		{
			long now = System.currentTimeMillis();
			// Busy-waits until the clock passes the current millisecond; yield lets other threads
			// run meanwhile.
			while (System.currentTimeMillis() == now)
			{
				Thread.yield();
			}
			HistoryStore.markViewed(title);
		}
	}

	/** Starts the main menu and taps its History button. */
	private static ActivityController<wiki_History> openHistory()
	{
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
		menu.findViewById(ResourceIds.historyButtonId).performClick();
		// Builds the History screen from the intent the menu started.
		return Robolectric.buildActivity(wiki_History.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	private static void clearHistory(wiki_History history, int button)
	{
		shadowOf(history).clickMenuItem(ResourceIds.clearHistoryMenuItemId);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idles the looper so the confirmed clear reaches the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String header(wiki_History history)
	{
		return ((TextView) history.findViewById(ResourceIds.titleViewId)).getText().toString();
	}

	private static View row(wiki_History history, int i)
	{
		ListView list = history.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so the adapter position is shifted by the
		// first visible position; with all rows visible the shift is 0.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static List<String> rows(wiki_History history)
	{
		ListView list = history.getListView();
		// Idles first so pending adapter updates are drawn before the children are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			titles.add(((TextView) list.getChildAt(i).findViewById(ResourceIds.title)).getText().toString());
		}
		return titles;
	}
}
