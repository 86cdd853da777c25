/*
 * Manages in-app upgrade and downgrade offers. The constructor creates a billing service and
 * registers a response observer, but white-label builds skip both. Static checks read
 * application-wide flags to decide which offer applies. startPurchaseFlow then takes one of three
 * paths: a priced confirmation dialog, a market purchase request, or a randomly chosen unlock
 * offer. Server replies return through onDone, which treats each request's timestamp as a tag (0
 * upgrade, 1 downgrade, 2 offer redirect). The activity is held weakly, so replies that find it
 * collected do nothing.
 */
package stein.picstitch.preview.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Vector;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.ads.PreviewInfo;
import stein.picstitch.preview.wikiApplication;

public final class BillingManager implements HttpResultListener
{
	private BillingResponseHandler purchaseObserver;
	private Handler handler;
	BillingService billingService;
	public static long NO_REQUEST_ID = -1234;

	WeakReference<Activity> activityRef;
	/**
	 * Read by isUpgradeAvailable, which offers the market upgrade only while this is true.
	 */
	public boolean pending = false;
	HttpRequestThread offerRequest;
	/**
	 * Set by failed or message-bearing upgrade replies, so the re-entered startPurchaseFlow skips
	 * the priced dialog and falls through to the market or unlock paths.
	 */
	private boolean flowStarted = false;

	public static int MODE_UPGRADE = 1;
	public static int MODE_DOWNGRADE = 2;

	public BillingManager(Activity activity)
	{
		activityRef = new WeakReference<Activity>(activity);
		
		// In white-label builds handler, purchaseObserver and billingService stay null, so
		// registerObserver and stopBilling repeat this check before touching them.
		if (false == wikiApplication.isWhiteLabel)
		{
			handler = new Handler();
			purchaseObserver = new BillingResponseHandler(this, activity, handler);

			billingService = new BillingService();
			billingService.setBaseContext(activity);

			BillingObserverRegistry.register(purchaseObserver);

			// The support result is only sent to analytics here; no field records it.
			boolean result = billingService.checkBillingSupported();
			wikiApplication.analyticsTracker.trackEvent("Billing", "wiki_Billing: result = " + result, LocaleFormats.countryCode, wikiApplication.languageId);
		}
		else
		{
			wikiApplication.analyticsTracker.trackEvent("Billing", "wiki_Billing: fan app, so did not initiliaze", LocaleFormats.countryCode, wikiApplication.languageId);
		}
	}

	/**
	 * Returns the line number only when the country code is "US" and at least one of four checks
	 * matches. The checks are the network and SIM operator codes containing the fixed digits, or
	 * their operator names containing the fixed text. Otherwise it returns null; a null or non-US
	 * country returns null without querying the telephony service.
	 */
	public static String getPhoneNumber()
	{
		String phoneNumber = null;
		if (null != LocaleFormats.countryCode && LocaleFormats.countryCode.equals("US"))
		{
			TelephonyManager tMgr = (TelephonyManager) wikiApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
			boolean foundATT = false;

			String carrierCode = tMgr.getNetworkOperator();
			if (null != carrierCode && carrierCode.contains("310410"))
			{
				foundATT = true;
			}
			String networkOperatorName = tMgr.getNetworkOperatorName();
			if (null != networkOperatorName && networkOperatorName.contains("AT&T"))
			{
				foundATT = true;
			}

			// The variables are reused for the SIM values; any match among the four checks sets
			// the flag, and nothing clears it afterwards.
			carrierCode = tMgr.getSimOperator();
			if (null != carrierCode && carrierCode.contains("310410"))
			{
				foundATT = true;
			}
			networkOperatorName = tMgr.getSimOperatorName();
			if (null != networkOperatorName && networkOperatorName.contains("AT&T"))
			{
				foundATT = true;
			}

			if (foundATT)
			{
				phoneNumber = tMgr.getLine1Number();
			}
		}
		return phoneNumber;
	}

	/**
	 * True only for users not upgraded by either route, not on the pro version, who have been
	 * shown ads and whose line number getPhoneNumber could read.
	 */
	public static boolean isEligibleForPurchase()
	{
		if (!wikiApplication.userUpgraded && !wikiApplication.attUpgraded && !wikiApplication.isProVersion && wikiApplication.adsShown)
		{
			if (null != getPhoneNumber())
			{
				return true;
			}
		}
		return false;
	}

	// Requests a restore of past transactions unless one has already been recorded
	void restoreDatabase()
	{
		Activity activity = activityRef.get();
		// A collected activity only logs; the restore is skipped rather than retried.
		if (null == activity)
		{
			Log.e("wiki_Billing", "restoreDatabase(): a = null");
		}
		else if (!activity.getPreferences(0).getBoolean("onRestoreTransactionsResponse", false))
		{
			billingService.restoreTransactions();
		}
	}
	
	/**
	 * Counts pending entries with pageId 6. For example, entries with pageIds 6, 2 and 6 give a
	 * count of 2 and so true, while an empty list gives false. Upgraded, pro, or installedAppFound
	 * users always get false.
	 */
	public static boolean hasUnlockOffers()
	{
		if (!wikiApplication.userUpgraded && !wikiApplication.attUpgraded && !wikiApplication.isProVersion && !wikiApplication.installedAppFound)
		{
			int count = 0;
			for (PreviewInfo offer : wikiApplication.pendingEntries)
			{
				if (offer.pageId == 6)
				{
					count++;
				}
			}
			return (count != 0);
		}
		
		return false;
	}

	/**
	 * The market upgrade is offered only on carrier 137 once Market billing is supported, outside the
	 * white-label build.
	 */
	public static boolean isUpgradeAvailable()
	{
		if (!wikiApplication.userUpgraded && !wikiApplication.attUpgraded && !wikiApplication.isProVersion && wikiApplication.adsShown)
		{
			if (wikiApplication.carrierId == 137)
			{
				if (wikiApplication.billingManager != null)
				{
					if (wikiApplication.billingManager.pending)
					{
						if (!wikiApplication.isWhiteLabel)
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public final void registerObserver()
	{
		if (false == wikiApplication.isWhiteLabel)
		{
			BillingObserverRegistry.register(purchaseObserver);
		}
	}

	/**
	 * Text and progress callbacks are ignored; only onDone reacts to the server.
	 */
	@Override
	public final void onText(final String text)
	{
	}

	/**
	 * An already upgraded user sees nothing. Otherwise the first path that applies wins: the
	 * priced dialog for eligible users not yet in a retry, then the market purchase, then an
	 * unlock offer.
	 */
	public final void startPurchaseFlow(Activity activity)
	{
		if (wikiApplication.userUpgraded || wikiApplication.attUpgraded)
		{
			Log.e("wiki_Billing", "wikiBilling.BeingPurchaseFlow(): not going to show purchase flow because already upgraded!");
			return;
		}
		if (isEligibleForPurchase() && !flowStarted)
		{
			String price;
			// Formats defaultPriority as cents: 99 gives "99cents", 199 gives "$1.99", 105 pads to
			// "$1.05", 100 gives "$1.00".
			if (wikiApplication.defaultPriority < 100)
			{
				price = Integer.toString(wikiApplication.defaultPriority) + "cents";
			}
			else
			{
				int dollars = wikiApplication.defaultPriority / 100;
				int cents = wikiApplication.defaultPriority % 100;
				String zeroString = cents < 10 ? "0" : "";
				price = "$" + dollars + "." + zeroString + cents;
			}
			// the title carries the price in place of XX
			String message = activity.getString(StringIds.upgradeOfferTitle).replace("XX", price);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(message);
			// Not cancelable, so the dialog closes only through Yes or No.
			builder.setMessage(StringIds.upgradeOfferMessage).setCancelable(false)
					.setPositiveButton(StringIds.buttonYes, new BuyClickListener(this, activity)).setNegativeButton(StringIds.buttonNo, new CancelDialogListener(this));
			AlertDialog alert = builder.create();

			alert.show();
		}
		else if (isUpgradeAvailable())
		{
			// Reached only when isUpgradeAvailable holds, which excludes white-label builds, so
			// billingService is non-null here.
			billingService.requestPurchase("upgrade_001");
		}
		else if (hasUnlockOffers())
		{
			showUnlockOffer(activity);
		}
	}

	public final void startDowngradeFlow(Activity activity)
	{
		// Only an attUpgraded user may downgrade; userUpgraded alone does not qualify.
		if (!wikiApplication.attUpgraded)
		{
			Log.e("wiki_Billing", "wikiBilling.BeginDowngradeFlow(): not going to show downgrade flow because not even upgraded!");
			return;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(StringIds.downgradeConfirmMessage).setCancelable(false)
					.setPositiveButton(StringIds.buttonYes, new DowngradeClickListener(this, activity)).setNegativeButton(StringIds.buttonNo, new CancelDialogListener(this));
			AlertDialog alert = builder.create();

			alert.show();
		}
	}

	public final void stopBilling()
	{
		if (false == wikiApplication.isWhiteLabel)
		{
			billingService.unbind();
		}
	}

	@Override
	public final void onDone(final HttpRequestThread request)
	{
		Activity activity = activityRef.get();
		if (null == activity)
		{
			return;
		}
		DataInputStream tempStream = request.getStream();
		int result = request.getRequestState();
		// A missing stream forces result 2, so the state-4 branches below, which read the stream,
		// never run without one.
		if (null == tempStream)
		{
			result = 2;
		}
		// the request's timestamp tells which command this callback answers
		long timeOfCallback = request.getTimestamp();

		if (timeOfCallback == 0L)
		{
			switch (result)
			{
				case 1:
				case 2:
				case 3:
				{
					// Request failures (states 1 to 3) mark the flow as started and retry. The
					// retry skips the priced dialog and tries the market upgrade or an unlock
					// offer instead.
					flowStarted = true;
					startPurchaseFlow(activity);
				}
					break;
				case 4:
				{
					try
					{
						// The first byte is a status. 0 means success, 9 means a server message
						// follows in the same stream, and any other value is reported as a
						// failure.
						byte status = (byte) tempStream.readByte();
						switch (status)
						{
							case 0:
							{
								Toast.makeText(activity, activity.getString(StringIds.upgradeSucceeded), Toast.LENGTH_SHORT).show();

								// On success the cached sections are cleared and the application
								// is reset before returning to the menu.
								wikiApplication.sectionArray = null;
								wikiApplication.resetApplication(activity, true);
								wikiApplication.returnToMenu(activity);
							}
								break;
							case 9:
							{
								wikiApplication wikiApp = (wikiApplication) activity.getApplication();
								// The message is read from the rest of the stream before the
								// fallback flow starts.
								wikiApp.showStreamMessage(tempStream);

								flowStarted = true;
								startPurchaseFlow(activity);
							}
								break;
							default:
							{
								Toast.makeText(activity, "Failed with status=" + status, Toast.LENGTH_LONG).show();
							}
								break;
						}
					}
					catch (IOException e)
					{
						Toast.makeText(activity, e.toString(), 1).show();
					}
				}
					break;
			}
		}
		else if (timeOfCallback == 1L)
		{
			// Downgrade failures only show a toast; unlike the upgrade branch, nothing is retried.
			switch (result)
			{
				case 1:
				case 2:
				case 3:
				{
					Toast.makeText(activity, activity.getString(StringIds.requestFailed), Toast.LENGTH_LONG).show();
				}
					break;
				case 4:
				{
					try
					{
						byte status = (byte) tempStream.readByte();
						switch (status)
						{
							case 0:
							{
								Toast.makeText(activity, activity.getString(StringIds.downgradeSucceeded), Toast.LENGTH_SHORT).show();

								wikiApplication.sectionArray = null;
								wikiApplication.resetApplication(activity, true);
								wikiApplication.returnToMenu(activity);
							}
								break;
							case 9:
							{
								wikiApplication wikiApp = (wikiApplication) activity.getApplication();
								// For a downgrade, status 9 only shows the server message, with no
								// follow-up flow.
								wikiApp.showStreamMessage(tempStream);
							}
								break;
							default:
							{
								Toast.makeText(activity, "Failed with status=" + status, Toast.LENGTH_LONG).show();
							}
								break;
						}
					}
					catch (IOException e)
					{
						Toast.makeText(activity, e.toString(), 1).show();
					}
				}
					break;
			}
		}
		else if (timeOfCallback == 2L)
		{
			// offer redirect request: the status byte is read and ignored
			switch (result)
			{
				case 4:
				{
					try
					{
						tempStream.readByte();
					}
					catch (IOException e)
					{
					}
				}
				break;
			}
		}
	}

	@Override
	public final void onProgress(final HttpRequestThread request, final int progress)
	{
	}

	public final void showUnlockOffer(final Activity activity)
	{
		PreviewInfo bestOffer = null;
		if (hasUnlockOffers())
		{
			// retryCount rises each time an offer is actually shown, not when no offers qualify.
			wikiApplication.retryCount++;
			// pick a random unlock offer among the pending entries
			Vector<PreviewInfo> shuffledEntries = new Vector<PreviewInfo>();
			Vector<PreviewInfo> unfiltedEntries = wikiApplication.pendingEntries;

			for (PreviewInfo offer : unfiltedEntries)
			{
				if (offer.pageId == 6)
				{
					shuffledEntries.add(offer);
				}
			}
			// hasUnlockOffers already guaranteed at least one pageId 6 entry, so size is at least
			// 1 and bestOffer is never null below.
			int size = shuffledEntries.size();
			if (size == 0)
			{
				bestOffer = null;
			}
			else
			{
				// Math.random is below 1, so the index stays in range; with size 3 and 0.7, 2.1
				// truncates to index 2.
				int offerIndex = (int) (Math.random() * size);
				bestOffer = shuffledEntries.get(offerIndex);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The entry's thumbUrl is used as the message text, category as the accept label and
			// sourceUrl as the decline label.
			builder.setMessage(bestOffer.thumbUrl).setTitle("Unlock").setIcon(DrawableIds.unlockIcon).setCancelable(false)
					.setPositiveButton(bestOffer.category, new OfferAcceptListener(this, bestOffer, activity))
					.setNegativeButton(bestOffer.sourceUrl, new OfferDeclineListener(this, bestOffer));
			AlertDialog alert = builder.create();

			alert.show();

			wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog Show", bestOffer.description, bestOffer.height);
			// The 2L timestamp tags this request so its reply reaches onDone's third branch, which
			// only consumes the status byte.
			offerRequest = HttpRequestThread.startRequest(this, activity, wikiApplication.serverUrl, "Command=Wiki2_OfferRedirect&i=" + bestOffer.height + "&t=0" + "&incrementOnly="
					+ true, true, false, 20000, 2L);
		}
	}
}
