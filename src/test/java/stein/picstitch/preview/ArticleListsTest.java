/*
 * Drives the main menu's list screens under Robolectric. Each test builds the menu, taps a button
 * and builds the activity the tap started from its intent. It then lets pending work settle and
 * reads the rows back as one string. freshProcess resets the static application and Settings
 * fields before each test and turns GPS off, so a location look-up runs only where a test turns a
 * provider on. Location tests feed fixes through the ShadowLocationManager that location()
 * returns, after awaitOtherLookUps has waited out timer threads left by earlier tests. A row tap
 * is checked through the next started activity and the application's current title.
 */
package stein.picstitch.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_SimpleTextEntry;
import stein.picstitch.preview.activity.wiki_Trending;
import stein.picstitch.preview.location.Settings;

/** Popular, Trending, Live feed and Near me: the article lists of the main menu. */
public class ArticleListsTest extends AppTestBase
{
	/**
	 * Set by startMenu; tap reads the next started activity from this menu, so startMenu must run
	 * before tap.
	 */
	private wiki_MainMenu menu;

	@Before
	public void freshProcess()
	{
		// what a new process starts with (static fields)
		wikiApplication.popularAdapter = null;
		wikiApplication.lastCoordinates = null;
		wikiApplication.nearMePlace = null;
		Settings.pendingRequest = -98;
		Settings.dialog = null;
		// Robolectric's GPS is on: the main menu's look-up would leave a 20 s timer behind (LocationFinder)
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	@Test
	public void popular()
	{
		Activity list = open(ResourceIds.popularButtonId);
		assertEquals("Top 6 articles", text(list, ResourceIds.titleViewId));
		assertEquals("[Paris #1, Mount Everest #2, Eiffel Tower #3, London #4, Big Ben #5, Albert Einstein #6]", rows(list));
		// The thumbnails are read after a further settle; the row text already came from open's
		// settle.
		settle();
		assertEquals("150x100 149x224", thumb(list, 0) + " " + thumb(list, 2)); // Paris is wide, the tower tall
		tapOpens(list, 2, "Eiffel Tower");

		// someone reads the Louvre; the refresh item asks the server again
		fetch(wikiApplication.serverUrl + "?Command=Wikimobile_GetArticle&ti=Louvre");
		// A RoboMenuItem calls the screen's own handler directly, with no options menu built.
		list.onOptionsItemSelected(new RoboMenuItem(ResourceIds.refresh));
		settle();
		// The extra read puts Louvre at rank 4, so London moves from #4 to #5 and Albert Einstein
		// from #6 to #7.
		assertEquals("[Paris #1, Mount Everest #2, Eiffel Tower #3, Louvre #4, London #5, Big Ben #6, Albert Einstein #7]", rows(list));
	}

	@Test
	@Config(shadows = DeviceTabActivity.class)
	public void trendingWhenTheServerSaysSo()
	{
		// With this setting Popular opens a TabActivity; the cast on the next line depends on it.
		server.setSetting("popularShowsTrending", "true");
		TabHost tabs = ((TabActivity) open(ResourceIds.popularButtonId)).getTabHost();
		String[] lists = { "Today [Paris, Eiffel Tower, London]", "This week [Paris, Mount Everest, Eiffel Tower, London, Big Ben]",
			"This month [Paris, Mount Everest, Eiffel Tower, London, Big Ben, Albert Einstein]" };
		Activity list = null;
		for (int t = 0; t < 3; t++)
		{
			// Robolectric's TabHost starts no tab: the test starts each tab's screen
			TabHost.TabSpec tab = shadowOf(tabs).getSpecByTag("tab" + (t + 1));
			// The intent comes from the tab spec, and windowFocusChanged(true) gives the screen
			// the focus a shown tab has, as tap does.
			list = Robolectric.buildActivity(wiki_Trending.class, shadowOf(tab).getContentAsIntent()).setup().windowFocusChanged(true).get();
			settle();
			// The tab label is joined to the rows; the lists grow 3, 5 and 6 rows from Today to
			// This month.
			assertEquals(lists[t], shadowOf(tab).getIndicatorLabel() + " " + rows(list));
		}
		// The title is read from the last screen the loop built, the This month tab with 6 rows.
		assertEquals("6 trending articles", text(list, ResourceIds.titleViewId));
		// Position 3 of the This month list is London.
		tapOpens(list, 3, "London");
	}

	@Test
	public void liveFeedRevealsOneArticleAtATime()
	{
		Activity list = open(ResourceIds.liveFeedButtonId);
		// The feed starts empty and reveals rows only as the main looper's clock moves on.
		assertEquals("[]", rows(list));
		// After 1.5 s of looper time one row shows; after a further 7.5 s (9 s in all) all six
		// show, newest first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
		assertEquals("1 articles just read", text(list, ResourceIds.titleViewId));
		assertEquals("[Albert Einstein 20 days ago]", rows(list));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
		settle();
		assertEquals("[Paris 10 minutes ago, Eiffel Tower 30 minutes ago, London 20 hours ago, Mount Everest 2 days ago, Big Ben 4 days ago, "
			+ "Albert Einstein 20 days ago]", rows(list));
		// Once all six rows show, position 0 holds the newest, Paris.
		tapOpens(list, 0, "Paris");
	}

	@Test
	public void nearMeFromTheDevicesLocation()
	{
		// location is on from the start: Near me takes over the main menu's look-up, still running
		awaitOtherLookUps();
		// awaitOtherLookUps runs first, because a timer left by another test could end the look-up
		// that starts now.
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		startMenu();
		// With GPS on, starting the menu leaves pendingRequest at 0 instead of the value
		// freshProcess set; Near me then takes over that look-up.
		assertEquals(0, Settings.pendingRequest);
		Activity list = tap(ResourceIds.nearMeButtonId);
		// While it waits for a fix, Near me shows a progress dialog.
		assertEquals("Finding your location...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A GPS fix at these coordinates is measured against every article, so Paris comes first
		// at 0.00 miles.
		location().simulateLocation(at(LocationManager.GPS_PROVIDER, 48.8566, 2.3522));
		settle();
		// The fix closes the progress dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("6 articles near you", text(list, ResourceIds.titleViewId));
		// Rows are sorted by rising distance, in miles under the default test locale, with a
		// thousands separator.
		assertEquals("[Paris 0.00 miles away, Louvre 0.72 miles away, Eiffel Tower 2.63 miles away, Big Ben 213.01 miles away, "
			+ "London 213.48 miles away, Mount Everest 4,553.14 miles away]", rows(list));
		tapOpens(list, 1, "Louvre");
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void nearMeWithoutALocationAsksForAPlace()
	{
		Activity list = open(ResourceIds.nearMeButtonId);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The message and the three button labels, in positive/neutral/negative order.
		assertEquals("Your location could not be found. Enter a place/Retry/Cancel", shadowOf(choice).getMessage() + " " + buttons(choice));
		// The positive button, "Enter a place", starts the entry screen that enterPlace picks up.
		click(choice, AlertDialog.BUTTON_POSITIVE);
		enterPlace(list, "Big Ben");
		// The distances are measured from the entered place, so Big Ben is at 0.00 km.
		assertEquals("[Big Ben 0.00 km away, London 0.78 km away, Eiffel Tower 340.54 km away, Louvre 341.89 km away, Paris 342.81 km away, "
			+ "Mount Everest 7,416.56 km away]", rows(list));
	}

	@Test
	public void nearMeChoiceRetryCancelAndAnUnknownPlace()
	{
		Activity list = open(ResourceIds.nearMeButtonId);
		// a place the server does not know: its message, the list stays empty
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The server does not know this place, so no list comes back.
		enterPlace(list, "Atlantis");
		// The server's message comes back as a toast prefixed with the screen's name.
		assertEquals("Near me: Unknown place Atlantis", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", rows(list));

		// Cancel just closes the choice
		list.onOptionsItemSelected(new RoboMenuItem(ResourceIds.refresh));
		// Refresh with GPS still off shows the choice dialog again.
		settle();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		click(choice, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(choice.isShowing());
		// Cancel starts no activity.
		assertNull(shadowOf(list).getNextStartedActivity());

		// Retry with the location still off brings the choice back; once the user has turned it on, it locates
		list.onOptionsItemSelected(new RoboMenuItem(ResourceIds.refresh));
		settle();
		choice = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is Retry; with no provider on, it shows the not-found message again.
		click(choice, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Your location could not be found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		awaitOtherLookUps();
		// awaitOtherLookUps ran just before, for the same reason as in the test above.
		location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Retry with GPS now on shows the progress dialog instead of the choice.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Finding your location...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		location().simulateLocation(at(LocationManager.GPS_PROVIDER, 27.9881, 86.9250));
		settle();
		// A fix at these coordinates puts Mount Everest first at 0.00 miles.
		assertTrue(rows(list).startsWith("[Mount Everest 0.00 miles away, "));
	}

	@Test
	public void nearMeTakesTheLastKnownLocationWhenNoFixComes()
	{
		startMenu();
		awaitOtherLookUps();
		// Only the network provider gets a last known location, and no fix is simulated.
		location().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		location().setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 51.5074, -0.1278));
		Activity list = tap(ResourceIds.nearMeButtonId);
		// LocationFinder waits 5 s for a network fix, then takes the last known one
		waitFor(() -> text(list, ResourceIds.titleViewId).equals("6 articles near you"));
		// The last known location is London's, so London comes first and Big Ben follows at 0.48
		// miles.
		assertTrue(rows(list).startsWith("[London 0.00 miles away, Big Ben 0.48 miles away, "));
	}

	/** Another test's location look-up may still be waiting on its timer; it would end this test's look-up. */
	private static void awaitOtherLookUps()
	{
		// The 25 s cap is longer than the 20 s timer named in freshProcess.
		long end = System.currentTimeMillis() + 25000;
		// Looks for threads named like java.util.Timer's default "Timer-N" that are in a timed
		// wait; the loop ends when none is left or the cap passes.
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
			.anyMatch(t -> t.getName().matches("Timer-\\d+") && t.getState() == Thread.State.TIMED_WAITING))
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				// On interrupt it stops waiting and returns.
				return;
			}
		}
	}

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// settle lets the work the click posted run before the caller reads dialogs or rows.
		settle();
	}

	/** The place entry the choice opened: types the place, presses OK, hands the result back. */
	private static void enterPlace(Activity list, String place)
	{
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The entry screen is built from the intent the list started.
		wiki_SimpleTextEntry entry = Robolectric.buildActivity(wiki_SimpleTextEntry.class, intent).setup().get();
		((TextView) entry.findViewById(ResourceIds.entryField)).setText(place);
		entry.findViewById(ResourceIds.okButton).performClick();
		// Hands the entry's result code and intent to the list, as the platform would once the
		// entry finishes.
		shadowOf(list).receiveResult(intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		settle();
	}

	private static String buttons(AlertDialog dialog)
	{
		// Reads, for example, "Enter a place/Retry/Cancel".
		return dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "/" + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText() + "/"
			+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText();
	}

	private static ShadowLocationManager location()
	{
		// The shadow of the application's location service, which the screens under test use.
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location at(String provider, double lat, double lon)
	{
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static void fetch(String url)
	{
		try
		{
			// Reads the whole body so the request completes; an IOException fails the test as an
			// AssertionError.
			new URL(url).openStream().readAllBytes();
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Taps a row: the article tabs open with that article as the current title. */
	private static void tapOpens(Activity list, int position, String title)
	{
		// The shadow's performItemClick sends the list's item click for that position.
		shadowOf((ListView) list.findViewById(android.R.id.list)).performItemClick(position);
		// The started activity must be the article tabs.
		assertEquals(wiki_ArticleTabs.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertEquals(title, wikiApplication.getCurrentTitle());
	}

	private void startMenu()
	{
		menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		settle();
	}

	private Activity open(int buttonId)
	{
		startMenu();
		return tap(buttonId);
	}

	/** Taps a main-menu button and shows the screen it starts, with the window focus a shown screen has. */
	@SuppressWarnings("unchecked")
	private Activity tap(int buttonId)
	{
		menu.findViewById(buttonId).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		try
		{
			// The class comes from the intent's component name, so any screen a button starts can
			// be built; the cast is unchecked.
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().windowFocusChanged(true).get();
			settle();
			return screen;
		}
		catch (ClassNotFoundException e)
		{
			// A class name that cannot be loaded fails the test.
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView listView(Activity a)
	{
		ListView listView = a.findViewById(android.R.id.list);
		// populateItems makes the ListView create a child view per adapter item, so getChildAt
		// returns rows.
		shadowOf(listView).populateItems();
		return listView;
	}

	/** The size of the picture a row shows. */
	private static String thumb(Activity a, int i)
	{
		// picture (from the base class) gives the row's image size as "WxH", e.g. "150x100".
		return picture(listView(a), i, ViewIds.MyText);
	}

	/** Each row's name and its rank, age or distance line (Trending's rows have none). */
	private static String rows(Activity a)
	{
		ListView listView = listView(a);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < listView.getChildCount(); i++)
		{
			// Trending rows have no txv_artic_age view, so line is null and the row is just the
			// name.
			TextView line = listView.getChildAt(i).findViewById(ViewIds.txv_artic_age);
			rows.add(((TextView) listView.getChildAt(i).findViewById(ViewIds.MyText1)).getText() + (line == null ? "" : " " + line.getText()));
		}
		return rows.toString();
	}

	/** Robolectric's TabActivity hands out a TabHost outside the window; a device's (TabActivity.getTabHost) sets its tab layout as the content. */
	@Implements(TabActivity.class)
	public static class DeviceTabActivity extends ShadowActivityGroup
	{
		/**
		 * The TabActivity instance this shadow stands beside.
		 */
		@RealObject
		TabActivity real;

		@Implementation
		protected TabHost getTabHost()
		{
			// Through the reflector the real TabActivity.getTabHost runs, not Robolectric's
			// shadowed one.
			return reflector(TabActivityReflector.class, real).getTabHost();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector
	{
		@Direct
		TabHost getTabHost();
	}
}
