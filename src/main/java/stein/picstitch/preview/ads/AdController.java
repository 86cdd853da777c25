package stein.picstitch.preview.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;

import stein.picstitch.preview.activity._wiki_BonfireActivity;
import stein.picstitch.preview.activity._wiki_BonfireListActivity;
import stein.picstitch.preview.wikiApplication;

/**
 * Shows the app's ads. Only users who have not paid (no pro version, no upgrade) see any.
 *
 * The figures below are filled from the Wiki2_GetSettings reply (wiki_MainMenu.onDone) and are 0
 * until it arrives, so nothing shows before it:
 * - the per-screen slot figures (mainMenuAdSlot, imagesAdSlot, ...): each screen returns its own
 *   from getAdSlot(), and 0 means that screen shows no banner. articleAdSlot and
 *   videosAdSlot, the article and video tabs' slots, are not in the reply and stay 0.
 * - bannerNetwork: 0 means no banners; otherwise the banner comes through the AdWhirl layout, which
 *   picks the network itself.
 * - chartBoostWeight, revMobWeight and smartWallWeight: the relative chances of ChartBoost, RevMob and the
 *   Airpush smart wall when an interstitial is requested.
 * - smartWallPercent: the percent chance of the Airpush smart wall on a screen's resume.
 * The percent figures the screens test themselves (mainMenuAdPercent, interstitialPercent, ...)
 * decide when requestAdByWeight is called.
 */
public final class AdController {
	public static int bannerNetwork;
	public static int tapjoyWeightPercent;
	public static int flurryWeightPercent;
	public static int mainMenuAdSlot;
	public static int inmobiAdCount;
	public static int imagesAdSlot;
	public static int webPageAdSlot;
	public static int newsAdSlot;
	public static int tweetsAdSlot;
	public static int trendingAdSlot;
	public static int popularAdSlot;
	public static int liveFeedAdSlot;
	public static int nearMeAdSlot;
	public static int historyAdSlot;
	public static int aboutAdSlot;
	public static int chatAdSlot;
	public static int revMobAdCount;
	public static int mainMenuAdPercent;
	public static int interstitialPercent;
	public static int newsAdPercent;
	public static int tweetsAdPercent;
	public static int smartWallWeight;
	public static int mopubPercent;
	public static int chartBoostWeight;
	public static int revMobWeight;
	public static int adRefreshInterval;
	public static int smartWallPercent;
	public static int articleAdSlot;
	public static int videosAdSlot;

	private Activity activity;
	private AdWhirlLayout banner;

	public AdController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Requests a new banner for the screen, one of the two arguments being the screen and the other
	 * null.
	 */
	public void showAds(_wiki_BonfireActivity page, _wiki_BonfireListActivity list) {
		// Dropping the old banner first makes showBannerAd build a new one.
		removeBanner();
		showBannerAd(page != null ? page : list);
	}

	/**
	 * A new banner (interstitial false), or a full-screen ad from ChartBoost, RevMob or the Airpush
	 * smart wall picked by their weights (interstitial true).
	 */
	public void requestAdByWeight(boolean interstitial) {
		// A destroyed controller has no activity and shows nothing.
		if (!adsAllowed() || activity == null) return;
		if (!interstitial) {
			removeBanner();
			showBannerAd(activity);
			return;
		}
		// Until the settings reply arrives all three weights are 0, so the return below shows
		// nothing.
		int total = chartBoostWeight + revMobWeight + smartWallWeight;
		if (total <= 0) return;
		// The pick is from 0 to total - 1. With weights 2, 1 and 1, picks 0 and 1 go to
		// ChartBoost, 2 to RevMob and 3 to the smart wall.
		int pick = (int) (Math.random() * total);
		if (pick < chartBoostWeight) {
			// ChartBoost is set up once, and only with an app id. Without one a ChartBoost pick
			// shows nothing.
			if ((wikiApplication.chartBoost == null) && (wikiApplication.chartBoostAppId != null)) {
				wikiApplication.chartBoost = ChartBoost.getSharedChartBoost(activity);
				wikiApplication.chartBoost.setAppId(wikiApplication.chartBoostAppId);
				wikiApplication.chartBoost.setAppSignature(wikiApplication.chartBoostAppSignature);
			}
			if (wikiApplication.chartBoost != null) wikiApplication.chartBoost.showInterstitial("Default");
		} else if (pick < chartBoostWeight + revMobWeight) {
			showRevMobPopup(activity);
		} else if (wikiApplication.airpush != null) {
			// A smart wall pick before Airpush starts shows nothing, with no other network tried.
			wikiApplication.airpush.startSmartWallAd();
		}
	}

	public void destroy() {
		removeBanner();
		activity = null;
	}

	private void removeBanner() {
		// The banner is detached from its parent before the reference goes, so a new one is not
		// stacked over it.
		if (banner != null && banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
		banner = null;
	}

	/**
	 * Shows the screen's banner at the bottom of the screen, when the screen has a slot and banners
	 * are on; otherwise hides it.
	 */
	public static void showBannerAd(Activity screen) {
		AdController controller = null;
		int slot = 0;
		if (screen instanceof _wiki_BonfireActivity) {
			controller = ((_wiki_BonfireActivity) screen).adManager;
			slot = ((_wiki_BonfireActivity) screen).getAdSlot();
		} else if (screen instanceof _wiki_BonfireListActivity) {
			controller = ((_wiki_BonfireListActivity) screen).adManager;
			slot = ((_wiki_BonfireListActivity) screen).getAdSlot();
		}
		// Screens of other classes, or with no adManager, get no banner.
		if (controller == null) return;
		// The banner is hidden but kept, so it can show again without being rebuilt.
		if (!adsAllowed() || bannerNetwork == 0 || slot == 0) {
			if (controller.banner != null) controller.banner.setVisibility(View.GONE);
			return;
		}
		if (controller.banner == null) {
			controller.banner = new AdWhirlLayout(screen, "YOUR_ADWHIRL_KEY");
			controller.banner.setAdWhirlInterface(new AdWhirlListener(controller.banner, screen, screen.getApplicationContext()));
			// Ad images are stretched to the display width at the usual 320x50 banner proportion.
			controller.banner.setOnHierarchyChangeListener(new AdImageResizer(controller, wikiApplication.screenWidth * 50 / 320, wikiApplication.screenWidth));
			// addContentView lays the banner over the screen's own content, pinned to the bottom.
			screen.addContentView(controller.banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		controller.banner.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts RevMob for the screen once the app has a RevMob app id (from a RevMob popup alert).
	 */
	public static void showRevMobAd(Activity screen) {
		// RevMob starts only once. Later calls keep the first instance.
		if (adsAllowed() && (wikiApplication.revMob == null) && (wikiApplication.revMobAppId != null)) {
			wikiApplication.revMob = RevMob.start(screen, wikiApplication.revMobAppId);
		}
	}

	/**
	 * Shows a RevMob popup, once the app has a RevMob app id.
	 */
	public static void showRevMobPopup(Activity screen) {
		showRevMobAd(screen);
		if (adsAllowed() && (wikiApplication.revMob != null)) {
			wikiApplication.revMob.showPopup(screen, "YOUR_REVMOB_PLACEMENT_ID");
		}
	}

	/**
	 * Shows the Airpush smart wall with smartWallPercent percent chance, once Airpush is started.
	 */
	public static void showSmartWallAd() {
		// currentTimeMillis() % 100 is 0 to 99, so a smartWallPercent of 25 shows the wall on
		// about 25 of 100 resumes, 0 never and 100 always.
		if (adsAllowed() && (wikiApplication.airpush != null) && (System.currentTimeMillis() % 100 < smartWallPercent)) {
			wikiApplication.airpush.startSmartWallAd();
		}
	}

	static boolean adsAllowed() {
		// Any one of the three flags turns off every ad, banners and full-screen alike.
		return !wikiApplication.isProVersion && !wikiApplication.userUpgraded && !wikiApplication.attUpgraded;
	}
}
