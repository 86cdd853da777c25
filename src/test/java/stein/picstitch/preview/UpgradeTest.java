/*
 * Robolectric tests of the in-app upgrade through Market billing, and of the banner, status text
 * and "Prefs" flag that follow the purchase state. Robolectric records service starts without
 * running them, so runStore builds a BillingService for each recorded start until a condition on
 * the app holds. Purchase reports are injected with MarketBillingStub.notifyForTest, and
 * backToMenu delivers the wiki_MainMenu intent the app starts after each change. Several values
 * outlive a single test: the stub's static paid flag, signing key and request log, the verifier's
 * public key, the ChartBoost instance and the interstitial percent. freshProcess and resetStore
 * clear them.
 */
package stein.picstitch.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.market.billing.remote.MarketBillingStub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stein.picstitch.preview.activity.wiki_ArticleTabs;
import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_YouTubeVideos;
import stein.picstitch.preview.billing.BillingService;
import stein.picstitch.preview.ads.AdController;

/** Upgrade through the Market billing stand-in, and the purchase-state and ad rules it rests on. */
public class UpgradeTest extends AppTestBase
{
	private ActivityController<wiki_MainMenu> controller;
	private wiki_MainMenu menu;
	/**
	 * Start id passed to each startCommand. It rises by one per call for the whole test.
	 */
	private int startId;

	@Before
	public void freshProcess()
	{
		// A new process (no billing manager yet).
		wikiApplication.billingManager = null;
		// The request log is static, so count() starts from zero in each test.
		MarketBillingStub.requests.clear();
	}

	@After
	public void resetStore() throws Exception
	{
		MarketBillingStub.paid = false;
		MarketBillingStub.signingKey = null;
		// Clears any key useTestKey set, so the next test starts keyless.
		// paidReportWithoutStoreKeyIsRejected depends on that.
		storeKey(null);
		wikiApplication.chartBoost = null;
		AdController.interstitialPercent = 0;
	}

	@Test
	public void upgradeButtonBuysFromStoreOnlyWhenPaid() throws Exception
	{
		startMenu();
		clickUpgrade();
		// Unpaid case: one REQUEST_PURCHASE reaches the store, yet the app must stay un-upgraded
		// in memory, in "Prefs", in the status text and in the options menu.
		runStore(() -> count("REQUEST_PURCHASE") == 1);
		assertFalse(wikiApplication.userUpgraded);
		assertFalse(prefs().getBoolean("userUpgraded", false));
		assertEquals("", statusText());
		assertNull(options(menu).findItem(ResourceIds.MENU_ITEM_ID));

		// With a signing key and a paid store, the run ends once userUpgraded turns true. The app
		// then returns to the menu.
		useTestKey();
		MarketBillingStub.paid = true;
		clickUpgrade();
		runStore(() -> wikiApplication.userUpgraded);
		backToMenu();
		assertTrue(prefs().getBoolean("userUpgraded", false));
		assertEquals(menu.getString(StringIds.upgradedStatus), statusText());
		// Once upgraded, the upgrade button is expected to be gone from the layout.
		assertNull(menu.findViewById(ResourceIds.upgradeButtonId));
	}

	@Test
	public void storeReportsSetAndClearUpgradeAndAds() throws Exception
	{
		// Ad slot 1 on the main menu makes the banner show while the app is not upgraded.
		server.setSetting("mainMenuAdSlot", "1");
		startMenu();
		assertTrue(bannerShown());
		useTestKey();
		// State 0 (purchased) hides the banner. State 2 (refunded) must clear the upgrade and
		// bring the banner back.
		report(0);
		assertFalse(bannerShown());
		report(2);
		// With true as the default, this check passes only if the key is stored as false, not
		// merely absent.
		assertFalse(prefs().getBoolean("userUpgraded", true));
		assertTrue(bannerShown());
		// A purchase followed by a cancel (state 1) must also end un-upgraded, with an empty
		// status.
		report(0);
		report(1);
		assertFalse(prefs().getBoolean("userUpgraded", true));
		assertEquals("", statusText());
	}

	// After a video, the interstitial comes from ChartBoost, a RevMob popup or the Airpush smart wall by the server's weights.
	@Test
	public void interstitialAfterVideoIsPickedByServerWeights()
	{
		// At 100 percent an interstitial is due after the video. Only ChartBoost is weighted, so a
		// ChartBoost instance appearing shows which network was picked.
		server.setSetting("interstitialPercent", "100");
		server.setSetting("chartBoostWeight", "1"); // ChartBoost's weight only
		startMenu();
		assertNull(wikiApplication.chartBoost);
		watchVideo();
		assertNotNull(wikiApplication.chartBoost);
	}

	@Test
	public void paidReportWithoutStoreKeyIsRejected()
	{
		startMenu();
		MarketBillingStub.paid = true;
		clickUpgrade();
		// Without useTestKey the verifier has no key. The app fetches the purchase information
		// once, but must neither upgrade nor send CONFIRM_NOTIFICATIONS.
		runStore(() -> count("GET_PURCHASE_INFORMATION") == 1);
		assertFalse(wikiApplication.userUpgraded);
		assertFalse(prefs().getBoolean("userUpgraded", false));
		assertEquals(0, count("CONFIRM_NOTIFICATIONS"));
	}

	private void startMenu()
	{
		controller = Robolectric.buildActivity(wiki_MainMenu.class).setup();
		menu = controller.get();
		// Runs store services until the app has a billing manager whose pending flag is set. The
		// upgrade button must then be attached to a parent.
		runStore(() -> wikiApplication.billingManager != null && wikiApplication.billingManager.pending);
		assertNotNull(menu.findViewById(ResourceIds.upgradeButtonId).getParent());
	}

	private void clickUpgrade()
	{
		menu.findViewById(ResourceIds.upgradeButtonId).performClick();
	}

	/** The store reports the upgrade order now in this state (0 purchased, 1 cancelled, 2 refunded). */
	private void report(int state)
	{
		MarketBillingStub.notifyForTest("upgrade_001", state);
		// Waits until userUpgraded matches the report: true only for state 0.
		runStore(() -> wikiApplication.userUpgraded == (state == 0));
		// Each report is expected to make the app start wiki_MainMenu again.
		backToMenu();
	}

	/** Searches Paris, opens its Videos tab, plays the second video and returns to the tab from the player. */
	private void watchVideo()
	{
		((EditText) menu.findViewById(ResourceIds.searchFieldId)).setText("Paris");
		menu.findViewById(ResourceIds.searchButtonId).performClick();
		TabHost tabs = Robolectric.buildActivity(wiki_ArticleTabs.class, shadowOf(menu).getNextStartedActivity()).setup().get().getTabHost();
		// Index 2 is the Videos tab. Its activity is built from the TabSpec's content intent,
		// because Robolectric's TabHost starts none.
		tabs.setCurrentTab(2);
		ActivityController<wiki_YouTubeVideos> videos = Robolectric.buildActivity(wiki_YouTubeVideos.class, shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()).setup();
		settle();
		// Tapping the second row's normaloverlay view must start ACTION_VIEW for the player.
		videos.get().getListView().getChildAt(1).findViewById(ViewIds.normaloverlay).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(videos.get()).getNextStartedActivity().getAction());
		// Losing and then regaining window focus plays the return from the player. The
		// interstitial test checks ChartBoost only after this.
		videos.windowFocusChanged(false).windowFocusChanged(true);
	}

	/** The app returns to its running main menu (returnToMenu); the system pauses it, delivers the intent, resumes it. */
	private void backToMenu()
	{
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(wiki_MainMenu.class.getName(), back.getComponent().getClassName());
		controller.pause().newIntent(back).resume();
		settle();
	}

	/** Plays the system's part for the app's billing service: runs each service start the app asked for. */
	private void runStore(BooleanSupplier done)
	{
		waitFor(() -> {
			Intent started;
			// Each pass drains every service start recorded so far. A start made by a service run
			// inside this loop is picked up by the same loop.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			{
				// Each start gets a new BillingService instance, flags 0 and the next start id.
				Robolectric.buildService(BillingService.class, started).create().startCommand(0, ++startId);
			}
			// done is checked only once the queue of recorded starts is empty.
			return done.getAsBoolean();
		});
	}

	/** The key pair the store stand-in signs with; the app gets its public half (it carries no key). */
	private static void useTestKey() throws Exception
	{
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// NO_WRAP keeps the Base64 text of the public key on one line.
		storeKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		MarketBillingStub.signingKey = keys.getPrivate();
	}

	private static void storeKey(String key) throws Exception
	{
		// Reaches the verifier's non-public storePublicKey field by class name. set(null, ...)
		// works because the field is static.
		java.lang.reflect.Field field = Class.forName("stein.picstitch.preview.billing.PurchaseSignatureVerifier").getDeclaredField("storePublicKey");
		field.setAccessible(true);
		field.set(null, key);
	}

	private boolean bannerShown()
	{
		// Searches only the direct children of the content view. A visible AdWhirlLayout among
		// them counts as a shown banner.
		ViewGroup content = menu.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
		{
			View child = content.getChildAt(i);
			if (child instanceof AdWhirlLayout && child.getVisibility() == View.VISIBLE)
			{
				return true;
			}
		}
		return false;
	}

	private String statusText()
	{
		return ((TextView) menu.findViewById(ResourceIds.statusTextId)).getText().toString();
	}

	private static long count(String method)
	{
		// Counts the logged request Bundles whose BILLING_REQUEST value equals method.
		return MarketBillingStub.requests.stream().filter(r -> method.equals(r.getString("BILLING_REQUEST"))).count();
	}

	private static SharedPreferences prefs()
	{
		// Mode 0 is Context.MODE_PRIVATE. "Prefs" is the file these tests read userUpgraded from.
		return RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);
	}
}
