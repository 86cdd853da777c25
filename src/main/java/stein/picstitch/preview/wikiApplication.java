package stein.picstitch.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Toast;

import com.chartboost.sdk.ChartBoost;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.revmob.RevMob;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.activity.wiki_SimpleTextEntry;
import stein.picstitch.preview.billing.BillingManager;
import stein.picstitch.preview.db.WikiDatabase;
import stein.picstitch.preview.facebook.FacebookSharer;
import stein.picstitch.preview.locale.LanguageResolver;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.model.Option;
import stein.picstitch.preview.ads.PreviewInfo;
import stein.picstitch.preview.videolist.ArticleMiniListAdapter;
import stein.picstitch.preview.videolist.GalleryAdapter;
import stein.picstitch.preview.videolist.TextListAdapter;
import stein.picstitch.preview.videolist.TwitterListAdapter;
import stein.picstitch.preview.videolist.VideoListAdapter;
import stein.picstitch.preview.videolist.NewsListAdapter;

/**
 * The application object. Nearly all shared state is kept in static fields, read and written by the
 * screens, adapters, billing and HTTP code; onCreate sets up what the first screen needs.
 */
public class wikiApplication extends Application {

    // Application, device and environment
    public static wikiApplication instance;
    public static String packageName;
    public static int versionCode;
    public static int sdkVersion;
    public static int languageId;
    public static int siteId;
    public static String subscriberId;
    public static int carrierId;
    public static boolean isWhiteLabel;
    public static boolean isProVersion;
    public static String flurryApiKey = "YOUR_FLURRY_API_KEY";
    public static NotificationManager notificationManager;
    public static BitmapFactory.Options bitmapOptions;
    // Screen width and height of the last created activity
    public static int screenWidth;
    public static int screenHeight;

    // Server endpoints: baseUrl is serverUrl followed by the query separator
    public static String serverUrl;
    public static String baseUrl;

    // Analytics and startup bookkeeping
    public static GoogleAnalyticsTracker analyticsTracker;
    public static String referrer;
    public static boolean startupTracked;

    // Persisted user state, preferences and session counters
    public static boolean aotdEnabled;
    public static boolean autocompletePreference;
    public static boolean pushEnabled;
    public static int launchCount;
    public static long lastSessionTime;
    public static boolean userUpgraded;
    public static boolean attUpgraded;
    public static boolean installedAppFound;
    public static String chatUserId;
    public static String chatProfileMessage;
    public static boolean useFacebookPersona;

    // Values of the Wiki2_GetSettings reply
    public static boolean needsSetup;
    public static boolean adsShown;
    public static int feedbackPromptCount;
    public static int feedbackPromptInterval;
    public static int tapjoyThreshold;
    public static String mainTitle;
    public static Option[] sectionArray;
    public static int pageLimit;
    public static int promptThreshold;
    public static int batchSize;
    public static int defaultPriority;
    public static String supportEmail;
    public static String tapjoyToken;
    public static String instructionsText;
    public static long serverTimeOffset;
    public static String pendingAction;
    public static String shareUrl;
    public static String shareText;
    public static String sharedKey;
    public static String lastMessage;
    public static String adSlotId;
    public static boolean pontiflexOfferEnabled;
    public static String facebookAppId;
    public static String chartBoostAppId;
    public static String chartBoostAppSignature;
    public static int loadTier;
    public static int startIndex;
    public static int viewCount;
    public static boolean popularShowsTrending;
    public static String serverTag;
    public static int sortMode;
    public static int pageSize;
    public static int retryDelay;
    public static String localeCode;
    public static int zoomLevel;
    public static int pageIndex;
    public static int fontSize;
    public static Vector<PreviewInfo> pendingEntries;
    public static boolean hasPendingRewards;
    public static boolean pocketChangeEnabled;

    // The server's notification dialog (createDialog / clearDialogState)
    public static String dialogMessage;
    public static String dialogTitle;
    public static Drawable dialogIcon;
    public static String dialogAction;
    public static String dialogActionUri;
    public static boolean negativeButtonHidden;
    public static Activity dialogActivity;

    // Current article and the coded page title
    public static String currentTitle;
    public static String pendingTitle;
    public static String resolvedRandomTitle;
    public static boolean needsReload;
    public static byte articleScore;
    public static boolean isSearchResults;
    public static int lastCategoryId;
    public static int articleViewCount;

    // Adapters kept across activities
    public static HashMap<String, GalleryAdapter> imageCache;
    public static HashMap<String, VideoListAdapter> videoCache;
    public static HashMap<String, TwitterListAdapter> tweetCache;
    public static HashMap<String, NewsListAdapter> newsCache;
    public static ArticleMiniListAdapter popularAdapter;
    public static ArticleMiniListAdapter[] trendingAdapters;
    public static TextListAdapter historyAdapter;

    // Billing, upgrade and unlock offers
    public static BillingManager billingManager;
    public static int retryCount;
    public static boolean promoEnabled = true;
    public static boolean airpushStarted;

    // Third-party SDK handles and the social sharer
    public static FacebookSharer facebookSharer;
    public static Airpush airpush;
    public static ChartBoost chartBoost;
    public static RevMob revMob;
    public static String revMobAppId;

    // Local database
    public static WikiDatabase wikiDatabase;

    // Debug switches typed into the main-menu search box; all start off
    public static boolean wapProxyDisabled;
    public static boolean connectionsDisabled;
    public static boolean debugMemory;
    public static boolean debugTasks;
    public static boolean debugNoImages;
    public static boolean debugGps;
    public static boolean debugServerCache;
    public static boolean debugUpgrade;

    // Miscellaneous
    public static double[] lastCoordinates;
    public static String nearMePlace;
    public static boolean pendingAdCheck;

    private static boolean sessionPrepared = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // instance is set before anything else because prepareSession and the dialog's cancel
        // listener read it.
        initialize(this, true);
        loadPreferences(this);
        refreshState(this);
    }

    /**
     * Sets up the values and containers the screens use. A partial call (full == false) keeps what
     * this process has already set up.
     */
    public static void initialize(Context ctx, boolean full) {
        // A partial call returns at once if this process has already started analytics, since
        // analyticsTracker is set only below. A full call redoes everything: it reopens the
        // database and replaces the caches and the pending entries.
        if (!full && analyticsTracker != null) return;
        packageName = ctx.getPackageName();
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the version counts as 0.
            versionCode = 0;
        }
        sdkVersion = Build.VERSION.SDK_INT;
        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        // Events are sent by the explicit dispatch() calls, so no dispatch period is set.
        analyticsTracker.start("YOUR_ANALYTICS_ACCOUNT_ID", -1, ctx);
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        bitmapOptions = new BitmapFactory.Options();
        wikiDatabase = new WikiDatabase(ctx).open();
        pendingEntries = new Vector<PreviewInfo>();
        imageCache = new HashMap<String, GalleryAdapter>();
        videoCache = new HashMap<String, VideoListAdapter>();
        tweetCache = new HashMap<String, TwitterListAdapter>();
        newsCache = new HashMap<String, NewsListAdapter>();
        // There is one adapter per trending tab, and the trending screen shows three tabs.
        trendingAdapters = new ArticleMiniListAdapter[3];
        serverUrl = ctx.getString(StringIds.serverAddress);
        baseUrl = serverUrl + "?";
        // Any nonzero value of the integer resource turns white-label on.
        isWhiteLabel = ctx.getResources().getInteger(IntegerIds.whiteLabel) != 0;
        carrierId = ctx.getResources().getInteger(IntegerIds.carrierId);
        // Settings have to be fetched, and a launch counted, once per process start.
        needsSetup = true;
        sessionPrepared = false;
    }

    /**
     * Reads the persisted state back into the static fields.
     */
    public static void loadPreferences(Context ctx) {
        // The "Prefs" file holds the upgrade flags, launch count, session time, purchased packages
        // and EULA flag. User-facing settings live in the default preferences below.
        SharedPreferences prefs = ctx.getSharedPreferences("Prefs", 0);
        userUpgraded = prefs.getBoolean("userUpgraded", false);
        attUpgraded = prefs.getBoolean("attUpgraded", false);
        launchCount = prefs.getInt("launchCount", 0);
        lastSessionTime = prefs.getLong("lastSessionTime", 0L);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // These defaults hold until the user changes a setting: the daily article, autocomplete,
        // push and persona start on, and chat_user_id is null until set.
        aotdEnabled = settings.getBoolean("aotd_enabled", true);
        autocompletePreference = settings.getBoolean("autocomplete", true);
        pushEnabled = settings.getBoolean("push_enabled", true);
        chatUserId = settings.getString("chat_user_id", null);
        chatProfileMessage = settings.getString("chat_prof_msg", "");
        useFacebookPersona = settings.getBoolean("use_facebook_persona", true);
    }

    /**
     * Recomputes the values taken from the device: locale formats, language and subscriber.
     */
    public static void refreshState(Context ctx) {
        LocaleFormats.detectLocale();
        LocaleFormats.initFormats();
        languageId = LanguageResolver.currentLanguageIndex();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without a telephony service tm is null, and the subscriber stays unknown.
            subscriberId = (tm != null) ? tm.getSubscriberId() : null;
        } catch (SecurityException e) {
            // Without the phone-state permission the id stays unknown.
            subscriberId = null;
        }
    }

    public static String getCurrentTitle() {
        return currentTitle;
    }

    public static void setCurrentTitle(Activity a, String title) {
        currentTitle = title;
        // Every tab follows the current title: the article tab loads it on its next resume.
        needsReload = true;
    }

    /**
     * Handles the options-menu items that the screens pass on: the downgrade item (shown only to
     * carrier-upgraded users) and the search item, whose "Entry" result the base activity reads
     * under request code 0. Other ids are ignored.
     */
    public static void handleMenuItem(Activity a, MenuItem item) {
        int itemId = item.getItemId();
        // Before billing exists, the downgrade item does nothing.
        if (itemId == ResourceIds.MENU_ITEM_ID) {
            if (billingManager != null) billingManager.startDowngradeFlow(a);
        } else if (itemId == ResourceIds.searchMenuItemId) {
            Intent intent = new Intent(a, wiki_SimpleTextEntry.class);
            intent.putExtra("Instructions", instructionsText);
            intent.putExtra("InputType", InputType.TYPE_CLASS_TEXT);
            intent.putExtra("Special", 1);
            a.startActivityForResult(intent, 0);
        }
    }

    /**
     * Builds the server's notification dialog. A non-empty action gets a button that starts it
     * (and, unless hidden, a cancel button); otherwise one OK button dismisses the dialog.
     */
    public static Dialog createDialog(Activity a) {
        dialogActivity = a;
        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        builder.setTitle(dialogTitle).setMessage(dialogMessage);
        if (dialogIcon != null) builder.setIcon(dialogIcon);
        // An empty action is treated like a missing one and gets the single OK button.
        if (dialogAction != null && !dialogAction.equals("")) {
            builder.setPositiveButton(android.R.string.ok, new OpenUrlDialogListener());
            if (!negativeButtonHidden) builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(instance));
        } else {
            builder.setPositiveButton(android.R.string.ok, new DismissDialogListener());
        }
        return builder.create();
    }

    public static void clearDialogState() {
        // The activity keeps the built dialog; dropping it lets the next notification build anew.
        if (dialogActivity != null) dialogActivity.removeDialog(1);
        dialogMessage = null;
        dialogTitle = null;
        dialogIcon = null;
        dialogAction = null;
        dialogActionUri = null;
        negativeButtonHidden = false;
        // dialogActivity is cleared only after removeDialog above has used it.
        dialogActivity = null;
    }

    /**
     * Drops the server-derived session state. With refetch the settings are requested again by the
     * main menu, and their offer entries are collected anew.
     */
    public static void resetApplication(Activity a, boolean refetch) {
        // Without refetch nothing is dropped. pendingEntries must already exist, which means
        // initialize has run.
        if (refetch) {
            pendingEntries.clear();
            needsSetup = true;
        }
    }

    public static void returnToMenu(Activity a) {
        // SINGLE_TOP keeps a running main menu (and its billing connection) instead of recreating it.
        Intent intent = new Intent(a, wiki_MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(intent);
    }

    /**
     * Counts one launch per process, on the first main-menu resume.
     */
    public static void prepareSession() {
        // Counts at most once between initializations: a full initialize clears sessionPrepared,
        // and the next call counts again. commit writes synchronously, so the count is stored
        // before this returns.
        if (sessionPrepared) return;
        sessionPrepared = true;
        launchCount++;
        instance.getSharedPreferences("Prefs", 0).edit().putInt("launchCount", launchCount).commit();
    }

    public static void clearCaches() {
        // The maps exist only after initialize; calling this earlier throws a
        // NullPointerException.
        imageCache.clear();
        videoCache.clear();
        tweetCache.clear();
        newsCache.clear();
    }

    /**
     * True when the Upgrade button has something to offer: the same three paths as
     * BillingManager.startPurchaseFlow, and only once billing exists.
     */
    public static boolean hasActiveSubscription() {
        // Without a billing manager this is false, even if offers are available.
        return billingManager != null
                && (BillingManager.isEligibleForPurchase() || BillingManager.isUpgradeAvailable() || BillingManager.hasUnlockOffers());
    }

    /**
     * True when the full content is unlocked: upgraded, pro, or unlocked through an offer.
     */
    public static boolean isAdsAllowed() {
        // installedAppFound comes from checkInstalledPackages. Any one of the four flags is
        // enough.
        return userUpgraded || attUpgraded || isProVersion || installedAppFound;
    }

    public void trackActivity(Activity a) {
        // A return to the main menu from another screen may show an ad there.
        if (!(a instanceof wiki_MainMenu)) pendingAdCheck = true;
    }

    /**
     * Shows a status-9 reply: a title and a message.
     */
    public void showStreamMessage(DataInputStream in) throws IOException {
        // The two strings are read in order and must both be present. A stream that ends early
        // throws EOFException, and no toast is shown.
        String title = in.readUTF();
        String message = in.readUTF();
        Toast.makeText(this, title + ": " + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Marks the unlock found when a package recorded by addPurchasedPackage is installed, or when
     * an offer without a package was accepted ("*").
     */
    public void checkInstalledPackages() {
        Set<String> packages = getSharedPreferences("Prefs", 0).getStringSet("purchasedPackages", new HashSet<String>());
        // This can only set the flag, never clear it. The loop keeps checking after a match.
        for (String pkg : packages) {
            if (pkg.equals("*")) {
                installedAppFound = true;
            } else {
                try {
                    getPackageManager().getPackageInfo(pkg, 0);
                    installedAppFound = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
    }

    public void addPurchasedPackage(String pkg) {
        SharedPreferences prefs = getSharedPreferences("Prefs", 0);
        // The set returned by getStringSet must not be modified, so a copy is changed and stored.
        // Adding a package twice keeps one entry.
        Set<String> packages = new HashSet<String>(prefs.getStringSet("purchasedPackages", new HashSet<String>()));
        packages.add(pkg);
        prefs.edit().putStringSet("purchasedPackages", packages).commit();
    }

    public void markUpgraded(boolean viaCarrier) {
        // Only the named source changes, and the other upgrade flag stays as it was.
        if (viaCarrier) attUpgraded = true;
        else userUpgraded = true;
        storeUpgradeState();
    }

    public void clearUpgrade(boolean viaCarrier) {
        if (viaCarrier) attUpgraded = false;
        else userUpgraded = false;
        storeUpgradeState();
    }

    public void setUpgradeState(boolean upgraded) {
        // Only userUpgraded is replaced, and attUpgraded keeps its value.
        userUpgraded = upgraded;
        storeUpgradeState();
    }

    private void storeUpgradeState() {
        // Both flags are written together, so the stored pair always matches the fields after any
        // of the three setters.
        getSharedPreferences("Prefs", 0).edit().putBoolean("userUpgraded", userUpgraded).putBoolean("attUpgraded", attUpgraded).commit();
    }

    public void markEulaAgreed() {
        getSharedPreferences("Prefs", 0).edit().putBoolean("eulaAgreed", true).commit();
    }

    public void saveLastSessionTime() {
        // This is wall-clock time, so it moves if the device clock is changed.
        lastSessionTime = System.currentTimeMillis();
        getSharedPreferences("Prefs", 0).edit().putLong("lastSessionTime", lastSessionTime).commit();
    }

    public void incrementNavCount(Activity a) {
    }
}
