/*
 * Shows tweets matching the current article title, or a fixed query in white-label builds, fetched
 * from the server and kept in wikiApplication.tweetCache per query string. onResume attaches the
 * cached adapter or creates one and, when it is empty, starts a request. onDone parses the reply
 * into SearchHighlighter rows, then updateHeader refreshes the title. A click either starts the
 * billing upgrade flow or opens a tweet's link in a browser. The browserLaunched flag set on that
 * path lets onWindowFocusChanged possibly request an ad on return.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.billing.BillingManager;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.model.SearchHighlighter;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.videolist.TwitterListAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Lists tweets for the current query, loaded from the server. A progress indicator is shown until
 * the data is loaded.
 */
public class wiki_TwitterTweets extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener
{
	public String query = null;
	Handler handler;
	boolean destroyed = false;
	TwitterListAdapter adapter;
	/**
	 * Holds the last request started by onResume; while its state is 0, no second request is
	 * started.
	 */
	HttpRequestThread pendingRequest;
	int tickCount = 0;

	private void updateHeader()
	{
		if (adapter == null || adapter.tweets.size() <= 0)
		{
			if (loaded)
			{
				titleView.setText(StringIds.noTweets);
			}
			if (HttpRequestThread.getThreads().size() == 0)
			{
				emptyView.setText("");
			}
		}
		else
		{
			titleView.setText(getString(StringIds.tweetCount).replace("XX", LocaleFormats.numberFormat.format(adapter.tweets.size())));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onText(String text)
	{
		titleView.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	final String getScreenTitle()
	{
		// White-label builds show a fixed title; otherwise this is the current article title, the
		// same value onResume uses as the query.
		return(wikiApplication.isWhiteLabel ? getString(StringIds.tweetsTitle) : wikiApplication.getCurrentTitle());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();
		// The runnable receives this activity for both constructor parameters and first runs 1500
		// ms after creation, on the handler created just above in onCreate.
		TweetRefreshTask runnable = new TweetRefreshTask(this, this); 
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(LayoutIds.listOptions, menu);
		return (true);
	}

	@Override
	protected void onDestroy()
	{
		if (adapter != null)
		{
			// The adapter stays in tweetCache after this activity ends, so it is detached here and
			// reattached in onResume.
			adapter.detach();
		}
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// A row whose id equals BillingManager.NO_REQUEST_ID is the upgrade entry, so it starts
		// the purchase flow instead of being read as a tweet.
		if (id == BillingManager.NO_REQUEST_ID)
		{
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in Tweets tab", wikiApplication.packageName, wikiApplication.languageId);
			wikiApplication.billingManager.startPurchaseFlow(this);
		}
		else
		{
			adapter.saveScrollPosition();
			SearchHighlighter si = (SearchHighlighter) adapter.getItem(position);
			if (si.linkUrl != null && si.linkUrl.contains("http://"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(si.linkUrl));
				startActivityForResult(intent, 7);
				wikiApplication.analyticsTracker.trackEvent("wiki_TwitterTweets", "wiki_TwitterTweets - External Link", si.linkUrl, 0);
				wikiApplication.analyticsTracker.dispatch();
				Toast.makeText(this, "Launching browser", Toast.LENGTH_SHORT).show();
				// Read and cleared by onWindowFocusChanged when focus comes back after the
				// browser.
				browserLaunched = true;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ResourceIds.refresh)
		{
			// Clearing the cached tweets and calling onResume directly takes its empty-list path,
			// which starts a new request.
			adapter.tweets.clear();
			onResume();
		}
		else
		{
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Without a current title there is nothing to search for, so the screen closes. The query
		// is recomputed on each resume, so a new title gets its own cache entry.
		if (wikiApplication.getCurrentTitle() == null)
		{
			Log.e("fanapp", getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
		}
		else
		{
			query = wikiApplication.isWhiteLabel ? hardCodedData : wikiApplication.getCurrentTitle();
			TwitterListAdapter cachedContent = wikiApplication.tweetCache.get(query);
			if (cachedContent == null)
			{
				listView.setAdapter(adapter = new TwitterListAdapter(this));
				wikiApplication.tweetCache.put(query, adapter);
			}
			else
			{
				listView.setAdapter(adapter = cachedContent);
				adapter.attach(this);
			}
			listView.setOnScrollListener(adapter);
			if (adapter.tweets.size() == 0)
			{
				emptyView.setVisibility(View.VISIBLE);
				if (pendingRequest == null || pendingRequest.getRequestState() != 0)
				{
					// The request is tagged 1L, the value onProgress checks, and white-label
					// builds also ask the server to use its cache.
					pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetTwitterSearchResults&num=100&q=" + URLEncoder.encode(query)
							+ (wikiApplication.isWhiteLabel ? "&usecache=1" : ""), true, false, 45000, 1L);
				}
			}
			else
			{
				updateHeader();
				listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleTop);
			}
			// The unlock offer appears only while retryCount is zero and the promo is enabled, on
			// every resume that gets here.
			if (wikiApplication.billingManager != null && wikiApplication.retryCount == 0 && wikiApplication.promoEnabled)
			{
				wikiApplication.billingManager.showUnlockOffer(this);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null)
		{
			adapter.windowFocused = hasFocus;
		}

		if (hasFocus && browserLaunched)
		{
			browserLaunched = false;
			// The current time modulo 100 gives a value from 0 to 99, so an ad is requested in
			// about tweetsAdPercent percent of returns from the browser.
			long rand = (System.currentTimeMillis())%100;
			if (rand < AdController.tweetsAdPercent)
			{
				adManager.requestAdByWeight(false);
			}
		}

	}

	@Override
	public final int getAdSlot()
	{
		return (AdController.tweetsAdSlot);
	}

	@Override
	public final void onDone(HttpRequestThread request)
	{
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream response = request.getStream();
		// A missing stream is treated as state 2 and falls to the default case. Only state 4 reads
		// the reply, and only while an adapter exists.
		int state = response == null ? 2 : request.getRequestState();
		switch (state)
		{
			case 4:
				if (adapter != null)
				{
					try
					{
						// Reply layout is a status byte, then for 0x00 an int count and, per
						// tweet, six UTF strings (title, text, subtitle, author, avatar URL, link
						// URL) plus a long posted time. After all tweets comes a long last tweet
						// id. Reads must follow this order or every later field is misread.
						byte status = response.readByte();
						switch (status)
						{
							case 0x00:
								loaded = true;
								adapter.tweets.clear();
								int count = response.readInt();
								for (int i = 0; i < count; i++)
								{
									SearchHighlighter si = new SearchHighlighter();
									si.title = response.readUTF();
									si.text = response.readUTF();
									si.subtitle = response.readUTF();
									si.author = response.readUTF();
									si.avatarUrl = response.readUTF();
									si.linkUrl = response.readUTF();
									si.postedTime = response.readLong();
									// The key is derived from the title rather than read from
									// the stream.
									si.key = UrlUtils.stableId(si.title);
									adapter.tweets.add(si);
								}
								adapter.lastTweetId = response.readLong();
								adapter.lastLoadTime = System.currentTimeMillis();
								updateHeader();
								break;
							case 0x09:
								((wikiApplication) getApplication()).showStreamMessage(response);
								break;
							default:
								Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
								break;
						}
					}
					catch (IOException e)
					{
						Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onProgress(HttpRequestThread request, int progress)
	{
		// Only requests tagged 1L, as started in onResume, move the window progress bar. The value
		// is scaled by 100 into the 0 to 10000 range of Activity.setProgress, so 50 becomes 5000.
		if (request.getTimestamp() == 1L)
		{
			setProgress(progress * 100);
		}
	}
}
