/*
 * Runs the app's main menu. It wires a search field and navigation buttons to other screens, and
 * treats certain dot-prefixed search strings as local commands that flip application-wide flags.
 * On resume, while setup is still needed, it starts a settings request. onDone parses the reply as
 * one fixed-order binary record into static fields on wikiApplication and AdController, then
 * starts billing, refreshes the buttons and, in white-label builds, opens the main article.
 * onResume, onDone and onActivityResult share state through settingsRequest, pendingTitle and
 * dialogShown, and onDestroy may show an exit ad picked by chance.
 */
package stein.picstitch.preview.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.ChartBoost;
import com.pocketchange.android.PocketChange;
import com.pontiflex.mobile.webview.sdk.AdManagerFactory;
import com.pontiflex.mobile.webview.sdk.IAdConfig;
import com.pontiflex.mobile.webview.sdk.IAdManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import stein.picstitch.preview.AnimationIds;
import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.ads.PreviewInfo;
import stein.picstitch.preview.billing.BillingManager;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.model.Option;
import stein.picstitch.preview.location.Settings;
import stein.picstitch.preview.util.NotificationTrayAlertBroadcastReceiver;
import stein.picstitch.preview.videolist.SuggestionAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Registers itself as the click, key and HTTP result listener, so every button, the search field's
 * Enter key and the settings request all report back to this instance.
 */
public class wiki_MainMenu extends _wiki_BonfireActivity implements View.OnClickListener, View.OnKeyListener, HttpResultListener
{
	LinearLayout menuLayout;
	AutoCompleteTextView searchField;
	ImageView logoImage;
	TextView statusText;
	Button searchButton;
	Button randomButton;
	Button popularButton;
	Button liveFeedButton;
	Button historyButton;
	Button nearMeButton;
	Button upgradeButton;
	Button aboutButton;
	/**
	 * Holds the last settings request. onResume starts a new one only when none exists or its
	 * state is not 0, so a request still in state 0 is not started twice.
	 */
	HttpRequestThread settingsRequest;
	/**
	 * When not null, this view's click is replayed by onActivityResult after request code 1
	 * returns RESULT_OK.
	 */
	View lastClickedView = null;
	/**
	 * Taken from aboutButton's parent in onCreate, so refreshMenuButtons can re-attach a button
	 * after it has been removed and no longer has a parent to ask.
	 */
	ViewGroup buttonParent = null;
	/**
	 * Set once the dialog for request code 3 is shown, and from then on it stops onResume from
	 * reopening the main article in white-label builds.
	 */
	boolean dialogShown = false;
	/**
	 * Title taken from the launching intent's extras, used once as a search on the next onResume
	 * and then cleared.
	 */
	String pendingTitle = null;

	/**
	 * Blank input shakes the field. Text that exactly matches a dot command changes a flag and
	 * shows a toast. Any other text becomes the current title and opens the article tabs screen.
	 */
	private void performSearch()
	{
		final String searchText = searchField.getText().toString();
		// Whitespace-only input such as three spaces trims to length 0, so it gets the shake
		// animation rather than an article lookup.
		if(searchText == null || searchText.trim().length() == 0)
		{
			searchField.startAnimation(AnimationUtils.loadAnimation(this, AnimationIds.shake));
		}
		else
		{
			// Marks that the text matched a command, so it is not also searched as a title.
			// Matching uses equals, so it is exact and case-sensitive: ".ProxyOn" is searched as
			// an ordinary article title.
			boolean localCommand = false;

			if(searchText.equals(".proxyon"))
			{
				wikiApplication.wapProxyDisabled = false;
				Toast.makeText(this, "ATT Proxy now enabled.", Toast.LENGTH_SHORT).show();
				localCommand = true;
			}
			else if(searchText.equals(".proxyoff"))
			{
				wikiApplication.wapProxyDisabled = true;
				Toast.makeText(this, "ATT Proxy now disabled.", Toast.LENGTH_SHORT).show();
				localCommand = true;
			}
			else if(searchText.equals(".connoff"))
			{
				wikiApplication.connectionsDisabled = true;
				Toast.makeText(this, "Connections now disabled.", Toast.LENGTH_SHORT).show();
				localCommand = true;
			}
			else if(searchText.equals(".connon"))
			{
				wikiApplication.connectionsDisabled = false;
				Toast.makeText(this, "Connections now enabled.", Toast.LENGTH_SHORT).show();
				localCommand = true;
			}
			else if(searchText.equals(".devcheckni"))
			{
				// Asks the application context's connectivity service for the network preference
				// and the active network's type and description, and shows each as a toast, or
				// reports which lookup returned null.
				ConnectivityManager cm = (ConnectivityManager)wikiApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(cm != null)
				{
					Toast.makeText(this, "cm.getNetworkPreference(): " + cm.getNetworkPreference(), Toast.LENGTH_SHORT).show();
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if(ni != null)
					{
						Toast.makeText(this, "ni.getType(): " + ni.getType(), Toast.LENGTH_SHORT).show();
						Toast.makeText(this, "ni.getTypeName(): " + ni.getTypeName(), Toast.LENGTH_SHORT).show();
						Toast.makeText(this, "ni.toString(): " + ni.toString(), Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(this, "ni was null", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, "cm was null", Toast.LENGTH_SHORT).show();
				}
				localCommand = true;
			}
			else if(searchText.equals(".devcheckb"))
			{
				localCommand = true;
				// Shows the telephony identifiers, operator and SIM details and the default locale
				// as a row of short toasts.
				TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				Toast.makeText(this, "IMSI:" + tm.getSubscriberId(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "IMEI:" + tm.getDeviceId(), Toast.LENGTH_SHORT).show();				
				Toast.makeText(this, "getNetworkOperator:" + tm.getNetworkOperator(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "getNetworkOperatorName:" + tm.getNetworkOperatorName(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "getLine1Number:" + tm.getLine1Number(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "getSimOperator:" + tm.getSimOperator(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, "getSimOperatorName:" + tm.getSimOperatorName(), Toast.LENGTH_SHORT).show();
				Toast.makeText(this, Locale.getDefault().toString(), Toast.LENGTH_SHORT).show();
			}
			else if(searchText.equals(".debugmem"))
			{
				// The toast is chosen from the old value before the flag is flipped, so it reports
				// the new state: with debugMemory false it says "on", then sets the flag to true.
				// The four toggles below follow the same pattern.
				if(!wikiApplication.debugMemory)
					Toast.makeText(this, "Debug Memory Mode is now on.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug Memory Mode is now off.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugMemory = !wikiApplication.debugMemory;
				localCommand = true;
			}
			else if(searchText.equals(".debugtasks"))
			{
				if(!wikiApplication.debugTasks)
					Toast.makeText(this, "Debug Tasks is now on.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug Tasks is now off.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugTasks = !wikiApplication.debugTasks;
				localCommand = true;
			}
			else if(searchText.equals(".debugnoimages"))
			{
				if(!wikiApplication.debugNoImages)
					Toast.makeText(this, "Debug - Images now turned off in item lists.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug - Images now turned back on.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugNoImages = !wikiApplication.debugNoImages;
				localCommand = true;
			}
			else if(searchText.equals(".debuggps"))
			{
				if(!wikiApplication.debugGps)
					Toast.makeText(this, "Debug GPS is now on.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug GPS is now off.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugGps = !wikiApplication.debugGps;
				localCommand = true;
			}
			else if(searchText.equals(".debugsc"))
			{
				if(!wikiApplication.debugServerCache)
					Toast.makeText(this, "Debug Server Cache is now on.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug Server Cache is now off.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugServerCache = !wikiApplication.debugServerCache;
				localCommand = true;
			}
			else if(searchText.equals(".debugup"))
			{
				if(!wikiApplication.debugUpgrade)
					Toast.makeText(this, "Debug Upgrade is now on.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Debug Upgrade is now off.", Toast.LENGTH_SHORT).show();

				wikiApplication.debugUpgrade = !wikiApplication.debugUpgrade;
				localCommand = true;
			}

			// Only text that matched none of the commands reaches the article lookup.
			if(!localCommand)
			{
				// The title is stored before the activity starts, so the article screen can read
				// it when it opens.
				wikiApplication.setCurrentTitle(this, searchText);
				Intent articleIntent = new Intent(this, wiki_ArticleTabs.class);
				startActivity(articleIntent);
			}
		}
	}

	/**
	 * Creates the billing manager at most once, and only after tapjoyToken has arrived with the
	 * settings. That is why onDone calls this again after parsing, and onResume calls it on every
	 * return.
	 */
	private void initBilling()
	{
		if((wikiApplication.billingManager == null) && (wikiApplication.tapjoyToken != null))
		{
			wikiApplication.billingManager = new BillingManager(this);
			wikiApplication.billingManager.registerObserver();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The notification receiver is registered before the layout is inflated, so it is in place
		// even if inflation then fails and the activity finishes.
		NotificationTrayAlertBroadcastReceiver.register(wikiApplication.instance);

		try
		{
			// If inflation fails the activity finishes and returns before any lookup, so every
			// view field stays null.
			setContentView(AttrIds.mainMenuLayout);
		}
		catch(InflateException err)
		{
			Log.e("fanapp", getLocalClassName() + ".onCreate(): " + err);
			finish();
			return;
		}

		menuLayout = (LinearLayout)findViewById(ResourceIds.menuLayoutId);
		logoImage = (ImageView)findViewById(ResourceIds.logoImageId);
		searchField = (AutoCompleteTextView)findViewById(ResourceIds.searchFieldId);
		searchButton = (Button)findViewById(ResourceIds.searchButtonId);
		randomButton = (Button)findViewById(ResourceIds.randomButtonId);
		popularButton = (Button)findViewById(ResourceIds.popularButtonId);
		liveFeedButton = (Button)findViewById(ResourceIds.liveFeedButtonId);
		historyButton = (Button)findViewById(ResourceIds.historyButtonId);
		nearMeButton = (Button)findViewById(ResourceIds.nearMeButtonId);
		aboutButton = (Button)findViewById(ResourceIds.aboutButtonId);
		upgradeButton = (Button)findViewById(ResourceIds.upgradeButtonId);
		statusText = (TextView)findViewById(ResourceIds.statusTextId);

		// The parent is captured before refreshMenuButtons can detach aboutButton from it.
		if(aboutButton != null)
			buttonParent = (ViewGroup)aboutButton.getParent();

		// Each view is null-checked, so a layout that leaves out a view skips only that view's
		// wiring.
		if(searchField != null)
		{
			searchField.setOnKeyListener(this);
			SuggestionAdapter adapter = new SuggestionAdapter(this, AttrIds.suggestionItemLayout);
			searchField.setAdapter(adapter);
		}

		if(searchButton != null)
			searchButton.setOnClickListener(this);

		if(randomButton != null)
			randomButton.setOnClickListener(this);

		if(popularButton != null)
			popularButton.setOnClickListener(this);

		if(liveFeedButton != null)
			liveFeedButton.setOnClickListener(this);

		if(historyButton != null)
			historyButton.setOnClickListener(this);

		if(nearMeButton != null)
			nearMeButton.setOnClickListener(this);

		if(aboutButton != null)
			aboutButton.setOnClickListener(this);

		if(upgradeButton != null)
			upgradeButton.setOnClickListener(this);

		// Extras are read only on a fresh start, not when the activity is rebuilt from saved
		// state, so a notification title is not searched again after recreation.
		if(savedInstanceState == null)
		{
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				// A missing RealTitle extra leaves pendingTitle null, and onResume then performs
				// no search.
				pendingTitle = extras.getString("RealTitle");
				String eventLabel = extras.getString("GA_event_label");
				if(eventLabel != null)
				{
					// A notification click is logged with its label, and the language id is passed
					// as the event value.
					wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "wiki_MainMenu.onCreate: User clicked on notification", eventLabel, wikiApplication.languageId);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(LayoutIds.mainMenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The application-wide handler acts on the item first, then the superclass decides the
		// return value.
		wikiApplication.handleMenuItem(this, item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Billing setup and the button refresh come before locale detection, so the button layout
		// is settled before text sizes are set.
		initBilling();
		refreshMenuButtons();

		LocaleFormats.detectLocale();
		LocaleFormats.initFormats();

		if(!wikiApplication.isWhiteLabel)
		{
			// In non-white-label builds with language "ru", every menu button's text is set to 11
			// dip.
			if(LocaleFormats.language.equals("ru"))
			{
				randomButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				popularButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				liveFeedButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				historyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				nearMeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				aboutButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
				upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
			}
		}

		wikiApplication.prepareSession();
		wikiApplication.clearCaches();

		// The install referrer is read again from the private "Prefs" preferences on every resume,
		// so a value stored after launch is picked up.
		wikiApplication.referrer = this.getApplicationContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE).getString("referrer", null);

		// startupTracked stops the startup event from being sent again while the static flag stays
		// true.
		if(!wikiApplication.startupTracked)
		{
			if((wikiApplication.referrer != null) && (wikiApplication.referrer.length() > 0))
			{
				wikiApplication.analyticsTracker.trackEvent("App", "Startup Main Menu - referrer", wikiApplication.referrer, 0);
			}
			else
			{
				// With no referrer, the carrier id is sent as the event label.
				wikiApplication.analyticsTracker.trackEvent("App", "Startup Main Menu - no referrer", Integer.toString(wikiApplication.carrierId), 0);
			}
			wikiApplication.startupTracked = true;
		}

		if(wikiApplication.needsSetup)
		{
			if((settingsRequest == null) || (settingsRequest.getRequestState() != 0))
			{
				// The reply comes back through onDone on this instance, which is passed as the
				// listener.
				settingsRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetSettings", true, false, 60000, 1L);
			}
		}

		// pendingTitle is cleared before the search runs, so a later resume does not repeat it.
		if(pendingTitle != null)
		{
			searchField.setText(pendingTitle);
			pendingTitle = null;
			performSearch();
		}

		// If the settings are already parsed (sectionArray is not null), the main article opens
		// with request code 3, whose return shows the leave-or-stay dialog. If not, the settings
		// are fetched and onDone opens the article.
		if(wikiApplication.isWhiteLabel && !dialogShown)
		{
			if(wikiApplication.sectionArray != null)
			{
				wikiApplication.setCurrentTitle(this, wikiApplication.mainTitle);
				Intent articleIntent = new Intent(this, wiki_ArticleTabs.class);
				startActivityForResult(articleIntent, 3);
			}
			else
			{
				if((settingsRequest == null) || (settingsRequest.getRequestState() != 0))
				{
					settingsRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetSettings", true, false, 60000, 1L);
				}
			}
		}

		wikiApplication.analyticsTracker.dispatch();

		if(wikiApplication.pendingAdCheck)
		{
			// currentTimeMillis() % 100 gives 0 to 99. With mainMenuAdPercent 25, a time ending in
			// 12 requests an ad and one ending in 37 does not. A percent of 0 never requests one,
			// and 100 always does.
			if((System.currentTimeMillis() % 100) < AdController.mainMenuAdPercent)
				adManager.requestAdByWeight(false);

			// The flag is cleared whether or not an ad was requested, so each pending check gets a
			// single roll.
			wikiApplication.pendingAdCheck = false;
		}

		wikiApplication app = (wikiApplication)getApplication();
		app.checkInstalledPackages();

		if(wikiApplication.pocketChangeEnabled)
		{
			Intent intent = PocketChange.getDisplayRewardIntent();
			if(intent != null)
				startActivity(intent);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// A throwaway WebView is created only to clear the shared WebView cache, disk files
		// included.
		WebView clearView = new WebView(this);
		clearView.clearCache(true);

		if((wikiApplication.billingManager != null))
			wikiApplication.billingManager.stopBilling();

		// For free, non-upgraded users, the product of the time and a random number in [0,1) is
		// cast to long and reduced modulo startIndex. A remainder of 0 shows the exit
		// interstitial, so startIndex 1 shows it every time and larger values show it less often.
		if((!wikiApplication.isProVersion) && (!wikiApplication.userUpgraded) && (!wikiApplication.attUpgraded) && (wikiApplication.startIndex > 0))
		{
			long rem = (long)(System.currentTimeMillis() * Math.random()) % (long)wikiApplication.startIndex;
			if(rem == 0)
			{
				// The ad client is created on demand, and only when an app id has come with the
				// settings.
				if((wikiApplication.chartBoost == null) && (wikiApplication.chartBoostAppId != null))
				{
					wikiApplication.chartBoost = ChartBoost.getSharedChartBoost(this);
					wikiApplication.chartBoost.setAppId(wikiApplication.chartBoostAppId);
					wikiApplication.chartBoost.setAppSignature(wikiApplication.chartBoostAppSignature);
				}

				if(wikiApplication.chartBoost != null)
				{
					wikiApplication.chartBoost.showInterstitial("Exit");
				}
			}
		}

		// Uses the same chance roll as above, with pageSize as the divisor, to decide on the
		// popup.
		if((!wikiApplication.isProVersion) && (!wikiApplication.userUpgraded) && (!wikiApplication.attUpgraded) && (wikiApplication.pageSize > 0))
		{
			long rem = (long)(System.currentTimeMillis() * Math.random()) % (long)wikiApplication.pageSize;
			if(rem == 0)
				AdController.showRevMobPopup(this);
		}

		// Uses the same chance roll with pageIndex as the divisor. The smart wall starts only if
		// the airpush field is set.
		if((!wikiApplication.isProVersion) && (!wikiApplication.userUpgraded) && (!wikiApplication.attUpgraded) && (wikiApplication.pageIndex > 0))
		{
			long rem = (long)(System.currentTimeMillis() * Math.random()) % (long)wikiApplication.pageIndex;
			if((rem == 0) && (wikiApplication.airpush != null))
				wikiApplication.airpush.startSmartWallAd();
		}

		// The superclass teardown runs only after every exit ad has been requested from this
		// activity.
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent newIntent)
	{
		super.onNewIntent(newIntent);
		Bundle extras = newIntent.getExtras();
		if(extras != null)
		{
			pendingTitle = extras.getString("RealTitle");
			String eventLabel = extras.getString("GA_event_label");
			if(eventLabel != null)
			{
				wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "wiki_MainMenu.onCreate: User clicked on notification", eventLabel, wikiApplication.languageId);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Requests a location only when no coordinates are known and Settings.pendingRequest holds
		// -98.
		if((wikiApplication.lastCoordinates == null) && (Settings.pendingRequest == -98))
			Settings.requestLocation(this, 0, false);
	}

	@Override
	final boolean needsRefresh()
	{
		return true;
	}

	@Override
	final View [] getViewsToRecycle()
	{
		// Lists the views the base class may recycle. The search field and status text are not
		// included.
		return new View [] {logoImage, searchButton, randomButton, popularButton, liveFeedButton, historyButton, nearMeButton, aboutButton, upgradeButton};
	}

	@Override
	final public int getAdSlot()
	{
		// Returns the slot that onDone last read from the settings.
		return AdController.mainMenuAdSlot;
	}

	@Override
	final boolean shouldShowAds()
	{
		return false;
	}

	@Override
	final public void onProgress(HttpRequestThread request, int progress)
	{
	}

	@Override
	public void onClick(View view)
	{
		// The checks are separate ifs, not an else chain, but the view is compared by identity, so
		// at most one branch runs for a given click.
		if(view == searchButton)
			performSearch();

		if(view == randomButton)
		{
			// The random button uses the randomQuery string as the article title, so it goes
			// through the same article screen as a search.
			wikiApplication.setCurrentTitle(this, getString(StringIds.randomQuery));
			Intent articleIntent = new Intent(this, wiki_ArticleTabs.class);
			startActivity(articleIntent);
		}

		if(view == popularButton)
		{
			// popularShowsTrending comes from the settings reply and chooses which screen the
			// popular button opens.
			if(wikiApplication.popularShowsTrending)
				startActivity(new Intent(this, wiki_TrendingTabs.class));
			else
				startActivity(new Intent(this, wiki_Popular.class));
		}

		if(view == liveFeedButton)
		{
			startActivity(new Intent(this, wiki_LiveFeed.class));
		}

		if(view == historyButton)
		{
			Intent historyIntent = new Intent(this, wiki_History.class);
			startActivity(historyIntent);
		}

		if(view == nearMeButton)
		{
			Intent nearMeIntent = new Intent(this, wiki_NearMe.class);
			startActivity(nearMeIntent);
		}

		if(view == aboutButton)
		{
			Intent aboutIntent = new Intent(this, wiki_About.class);
			startActivity(aboutIntent);
		}

		if(view == upgradeButton)
		{
			wikiApplication.analyticsTracker.trackEvent("Billing", "Clicked mBtnMainMenuUpgrade", LocaleFormats.countryCode, wikiApplication.languageId);
			// Starts the purchase on the manager that initBilling creates once tapjoyToken is
			// known.
			wikiApplication.billingManager.startPurchaseFlow(this);
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
	{
		if(view == searchField)
		{
			// Enter is consumed on both key down and key up, but the search runs only on key up,
			// so one press gives one search and the field gets no default Enter handling.
			if(keyCode == KeyEvent.KEYCODE_ENTER)
			{
				if(keyEvent.getAction() == KeyEvent.ACTION_UP)
					performSearch();
				return true;
			}
		}

		return false;
	}

	@Override
	public final void onText(String message)
	{
	}

	@Override
	public final void onDone(HttpRequestThread request)
	{
		// A null stream forces state 2, so a request that returned no data takes the failure path
		// even if it reported success.
		DataInputStream dataStream = request.getStream();
		int state = request.getRequestState();

		if(dataStream == null)
			state = 2;

		switch(state)
		{
			case 1:
			case 2:
			case 3:
				// States 1 to 3 are failures. White-label builds cannot go on without settings, so
				// they show a timeout toast and finish. Other builds ignore the failure.
				if(wikiApplication.isWhiteLabel)
				{
					Toast.makeText(this, "Connection timed out", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			case 4:
				try
				{
					// The first byte is a status. 0 continues, 9 carries a title and a message
					// shown before finishing, and any other value shows a plain error and
					// finishes.
					int status = dataStream.readByte();
					if(status != 0)
					{
						if(status == 9)
						{
							Log.e("fanapp", "wiki_MainMenu.onHTTPRequestDone(): got GENERIC_CUSTOM_ERROR");
							String titleMessage = dataStream.readUTF();
							String errorMessage = dataStream.readUTF();
							Toast.makeText(this, errorMessage + ": " + titleMessage, Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						else
						{
							Log.e("fanapp", "wiki_MainMenu.onHTTPRequestDone(): Failed with status=" + status);
							Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
					}

					boolean showNotification = false;
					// The flag has its own try, so any failure reading it counts as no
					// notification and parsing goes on. If the stream has run out, the next read
					// throws into the outer catch.
					try
					{
						showNotification = dataStream.readBoolean();
					}
					catch(Exception innerErr)
					{
						showNotification = false;
					}

					if(showNotification)
					{
						// The notification is read as message, title, icon length with its bytes,
						// and action. The action URI and the hide-negative flag are read only when
						// the action is not empty, and dialog 1 then shows it.
						wikiApplication.dialogMessage = dataStream.readUTF();
						wikiApplication.dialogTitle = dataStream.readUTF();
						wikiApplication.dialogIcon = null;
						int imageBytes = dataStream.readInt();
						// Only a length from 1 to 999998 causes bytes to be read and decoded. Any
						// other value reads no bytes and leaves dialogIcon null.
						if((imageBytes > 0) && (imageBytes < 999999))
						{
							byte [] dataBytes = new byte[imageBytes];
							for(int dataIndex = 0; dataIndex < imageBytes; dataIndex++)
								dataBytes[dataIndex] = dataStream.readByte();

							wikiApplication.dialogIcon = new BitmapDrawable(BitmapFactory.decodeByteArray(dataBytes, 0, imageBytes, wikiApplication.bitmapOptions));
						}
						wikiApplication.dialogAction = dataStream.readUTF();
						if(!wikiApplication.dialogAction.equals(""))
						{
							wikiApplication.dialogActionUri = dataStream.readUTF();
							wikiApplication.negativeButtonHidden = dataStream.readBoolean();
						}
						showDialog(1);
					}

					// The ad settings are read in a fixed order, and each readInt takes 4 bytes,
					// so moving or dropping one read misaligns every field after it.
					AdController.bannerNetwork = dataStream.readByte();
					AdController.tapjoyWeightPercent = dataStream.readInt();
					AdController.flurryWeightPercent = dataStream.readInt();
					AdController.mainMenuAdSlot = dataStream.readInt();
					AdController.inmobiAdCount = dataStream.readInt();
					AdController.imagesAdSlot = dataStream.readInt();
					AdController.webPageAdSlot = dataStream.readInt();
					AdController.newsAdSlot = dataStream.readInt();
					AdController.tweetsAdSlot = dataStream.readInt();
					AdController.trendingAdSlot = dataStream.readInt();
					// The popular slot has no field of its own in the reply and copies the
					// trending slot.
					AdController.popularAdSlot = AdController.trendingAdSlot;
					AdController.liveFeedAdSlot = dataStream.readInt();
					AdController.nearMeAdSlot = dataStream.readInt();
					AdController.historyAdSlot = dataStream.readInt();
					AdController.aboutAdSlot = dataStream.readInt();
					AdController.chatAdSlot = dataStream.readInt();
					AdController.revMobAdCount = dataStream.readInt();
					AdController.mainMenuAdPercent = dataStream.readInt();
					AdController.interstitialPercent = dataStream.readInt();
					AdController.newsAdPercent = dataStream.readInt();
					AdController.tweetsAdPercent = dataStream.readInt();
					AdController.smartWallWeight = dataStream.readInt();
					AdController.mopubPercent = dataStream.readInt();
					AdController.chartBoostWeight = dataStream.readInt();
					AdController.revMobWeight = dataStream.readInt();

					// During the first three launches the banner network is forced to 1, whatever
					// the server sent.
					if(wikiApplication.launchCount <= 3)
						AdController.bannerNetwork = 1;

					wikiApplication.adsShown = dataStream.readBoolean();
					wikiApplication.feedbackPromptCount = dataStream.readInt();
					wikiApplication.feedbackPromptInterval = dataStream.readInt();
					wikiApplication.tapjoyThreshold = dataStream.readInt();
					wikiApplication.mainTitle = dataStream.readUTF();

					// A negative count throws IOException, which ends in the error toast and
					// finish.
					int sectionCount = dataStream.readInt();
					if(sectionCount < 0)
						throw new IOException("Invalid section count: " + sectionCount);
					ArrayList<Option> sectionList = new ArrayList<Option>();
					for(int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++)
					{
						String nextTitle = dataStream.readUTF();
						int nextCode = dataStream.readInt();
						String nextValue = dataStream.readUTF();
						// The fields are read as title, code, value, but the constructor takes
						// code, title, value.
						sectionList.add(new Option(nextCode, nextTitle, nextValue));
					}
					wikiApplication.sectionArray = sectionList.toArray(new Option[sectionList.size()]);

					wikiApplication.pageLimit = dataStream.readInt();
					// One int sets both promptThreshold and batchSize.
					wikiApplication.promptThreshold = wikiApplication.batchSize = dataStream.readInt();
					wikiApplication.defaultPriority = dataStream.readInt();
					String verifyName = dataStream.readUTF();

					// A mismatch only logs and shows a toast; parsing goes on.
					if(!wikiApplication.packageName.contains(verifyName))
					{
						Log.e("fanapp", "wiki_MainMenu.onHTTPRequestDone(): " + wikiApplication.packageName + " does not contain " + verifyName);
						Toast.makeText(this, "Package name in manifest does not contain package name from server!", Toast.LENGTH_LONG).show();
					}

					wikiApplication.supportEmail = dataStream.readUTF();
					wikiApplication.tapjoyToken = dataStream.readUTF();
					wikiApplication.instructionsText = dataStream.readUTF();
					AdController.adRefreshInterval = dataStream.readInt();

					// The purchase flag is applied only when BillingManager.getPhoneNumber()
					// returns a value. It syncs attUpgraded both ways, calling markUpgraded or
					// clearUpgrade only when the state actually changes.
					boolean purchased = dataStream.readBoolean();
					if(BillingManager.getPhoneNumber() != null)
					{
						if(purchased)
						{
							if(!wikiApplication.attUpgraded)
							{
								wikiApplication app = (wikiApplication)getApplication();
								app.markUpgraded(true);
							}
						}
						else
						{
							if(wikiApplication.attUpgraded)
							{
								wikiApplication app = (wikiApplication)getApplication();
								app.clearUpgrade(true);
							}
						}
					}

					// The offset is local time minus server time. If the local time is 1000500 and
					// the server sends 1000000, the offset is 500, meaning the device is 500 ms
					// ahead.
					wikiApplication.serverTimeOffset = System.currentTimeMillis() - dataStream.readLong();
					wikiApplication.pendingAction = dataStream.readUTF();
					wikiApplication.shareUrl = dataStream.readUTF();
					wikiApplication.shareText = dataStream.readUTF();
					wikiApplication.sharedKey = dataStream.readUTF();
					wikiApplication.lastMessage = dataStream.readUTF();
					wikiApplication.adSlotId = dataStream.readUTF();
					wikiApplication.pontiflexOfferEnabled = dataStream.readBoolean();

					wikiApplication.facebookAppId = dataStream.readUTF();
					wikiApplication.chartBoostAppId = dataStream.readUTF();
					wikiApplication.chartBoostAppSignature = dataStream.readUTF();
					wikiApplication.loadTier = dataStream.readInt();
					wikiApplication.startIndex = dataStream.readInt();
					wikiApplication.viewCount = dataStream.readInt();
					wikiApplication.popularShowsTrending = dataStream.readBoolean();
					wikiApplication.serverTag = dataStream.readUTF();

					wikiApplication.sortMode = dataStream.readInt();
					wikiApplication.pageSize = dataStream.readInt();
					wikiApplication.retryDelay = dataStream.readInt();
					// This string is read only to move the stream past its place in the record.
					String dummyString = dataStream.readUTF();

					AdController.smartWallPercent = dataStream.readInt();

					wikiApplication.localeCode = dataStream.readUTF();
					wikiApplication.zoomLevel = dataStream.readInt();
					wikiApplication.pageIndex = dataStream.readInt();
					wikiApplication.fontSize = dataStream.readInt();

					// A zero or negative count adds no entries.
					int entryCount = dataStream.readInt();
					PreviewInfo nextInfo;

					for(int entryIndex = 0; entryIndex < entryCount; entryIndex++)
					{
						nextInfo = new PreviewInfo();
						// A failed read inside an entry is swallowed, and the partly filled entry
						// is still added. Later entries are read from wherever the stream stopped.
						try
						{
							nextInfo.height = dataStream.readInt();
							nextInfo.description = dataStream.readUTF();
							nextInfo.rank = dataStream.readInt();
		
							// The server sends this value twice; the second one is kept.
							nextInfo.index = dataStream.readInt();
							nextInfo.index = dataStream.readInt();
		
							nextInfo.pageId = dataStream.readInt();
							nextInfo.thumbWidth = dataStream.readInt();
							nextInfo.title = dataStream.readUTF();
							nextInfo.width = dataStream.readInt();
							nextInfo.thumbUrl = dataStream.readUTF();
							nextInfo.category = dataStream.readUTF();
							nextInfo.sourceUrl = dataStream.readUTF();
							nextInfo.subtitle = dataStream.readUTF();
						}
						catch(Exception innerErr)
						{
						}

						// This method does not clear pendingEntries first, so each parsed reply
						// adds its entries to the ones already there.
						wikiApplication.pendingEntries.add(nextInfo);
					}

					wikiApplication.hasPendingRewards = dataStream.readBoolean();
					wikiApplication.pocketChangeEnabled = dataStream.readBoolean();
					
					// Clearing needsSetup stops onResume from starting further settings requests.
					wikiApplication.needsSetup = false;
					adManager.showAds(this, null);

					// Billing can start now that tapjoyToken has been read, then the buttons are
					// refreshed to match the subscription state.
					initBilling();
					refreshMenuButtons();

					wikiApplication app = (wikiApplication)getApplication();
					app.checkInstalledPackages();

					if(wikiApplication.pocketChangeEnabled)
					{
						Intent intent = PocketChange.getDisplayRewardIntent();
						if(intent != null)
							startActivity(intent);
					}

					// The ad client is set up and installed only when the app id string is not
					// empty.
					if((wikiApplication.chartBoostAppId != null) && (wikiApplication.chartBoostAppId.length() > 0))
					{
						wikiApplication.chartBoost = ChartBoost.getSharedChartBoost(this);
						wikiApplication.chartBoost.setAppId(wikiApplication.chartBoostAppId);
						wikiApplication.chartBoost.setAppSignature(wikiApplication.chartBoostAppSignature);
						if(wikiApplication.chartBoost != null)
							wikiApplication.chartBoost.install();
					}

					// In white-label builds with no notification shown, the offer is shown if it
					// is enabled and more than an hour (3600000 ms) has passed since the last
					// session. Otherwise the main article opens with request code 3.
					if(wikiApplication.isWhiteLabel)
					{
						if(!showNotification)
						{
							if((wikiApplication.pontiflexOfferEnabled) && ((System.currentTimeMillis() - wikiApplication.lastSessionTime) > 3600000L))
							{
								// It's been awhile since the user's last session.
								wikiApplication app2 = (wikiApplication)getApplication();
								// The session time is saved before the offer is shown, so it does
								// not come up again within the next hour.
								app2.saveLastSessionTime();

								IAdManager manager = AdManagerFactory.createInstance(getApplication());

								IAdConfig config = manager.getAdConfig();
								boolean hasValidRegistrationData = manager.hasValidRegistrationData();
								if (hasValidRegistrationData) {
									// When registration data already exists, the offer is shown
									// with single-offer mode turned off.
									config.setWithSingleOffer(false);
									manager.showAd(config);
									wikiApplication.analyticsTracker.trackEvent("Revenue", "Show Pontiflex Offer - already have reg info", Integer.toString(wikiApplication.siteId), 0);
								} else {
									manager.showAd(config);
									wikiApplication.analyticsTracker.trackEvent("Revenue", "Show Pontiflex Offer - no reg info yet", Integer.toString(wikiApplication.siteId), 0);
								}
							}
							else
							{
								wikiApplication.setCurrentTitle(this, wikiApplication.mainTitle);
								Intent articleIntent = new Intent(this, wiki_ArticleTabs.class);
								startActivityForResult(articleIntent, 3);
							}
						}
					}
				}
				catch(IOException err)
				{
					Log.e("fanapp", "wiki_MainMenu.onHTTPRequestDone(): " + "IOException: " + err);
					Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 records the agreement and replays the last click. Code 3 means the main article
		// has returned, and a non-cancelable dialog then offers to finish or to stay on the menu.
		switch(requestCode)
		{
			case 1:
				if(resultCode == RESULT_OK)
				{
					((wikiApplication)this.getApplication()).markEulaAgreed();
					if(lastClickedView != null)
						onClick(lastClickedView);
				}
				break;
			case 3:
				if(wikiApplication.sectionArray != null)
				{
					// Set before the dialog is built, so an onResume during or after the dialog
					// does not reopen the article.
					dialogShown = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(StringIds.dialogMessage)
						.setCancelable(false)
						.setPositiveButton(StringIds.positiveButtonText, new FinishOnClickListener(this))
						.setNegativeButton(StringIds.negativeButtonText, new MainMenuResumeListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The about and upgrade buttons swap places: an active subscription shows upgrade and hides
	 * about, and otherwise the reverse. A button is re-added only when it has no parent, since
	 * adding a view that already has one throws, and it is appended at the end of buttonParent.
	 */
	public final void refreshMenuButtons()
	{
		if(!wikiApplication.isWhiteLabel)
		{

			if(wikiApplication.hasActiveSubscription())
			{
				ViewGroup p = (ViewGroup)aboutButton.getParent();
				if(p != null)
					p.removeView(aboutButton);
	
				p = (ViewGroup)upgradeButton.getParent();
				if(p == null)
					buttonParent.addView(upgradeButton);
			}
			else
			{
				ViewGroup p = (ViewGroup)upgradeButton.getParent();
				if(p != null)
					p.removeView(upgradeButton);
	
				p = (ViewGroup)aboutButton.getParent();
				if(p == null)
					buttonParent.addView(aboutButton);
			}

			if(statusText != null)
			{
				// Later checks win. A pro user who is also upgraded sees the pro status, and a
				// user with neither sees empty text.
				if(wikiApplication.userUpgraded || wikiApplication.attUpgraded)
					statusText.setText(StringIds.upgradedStatus);
				if(wikiApplication.isProVersion)
					statusText.setText(StringIds.proStatus);
				if(!wikiApplication.userUpgraded && !wikiApplication.attUpgraded && !wikiApplication.isProVersion)
					statusText.setText("");
			}
		}
	}

	@Override
	final String getScreenTitle()
	{
		// Supplies the title string that the base class uses for this screen.
		return getString(StringIds.mainMenuTitle);
	}
}
