/*
 * Shows one time frame's list of trending articles fetched from the server, with the time frame
 * chosen by the TimeFrame extra. onCreate fixes timeFrame. onResume then picks, or creates, the
 * adapter cached in wikiApplication.trendingAdapters under that index. When that adapter holds no
 * articles, onResume starts an HTTP request whose reply reaches onDone, which fills the adapter
 * and calls updateHeader. The cached adapter outlives the activity, so it is attached in onResume
 * and released in onDestroy, and its saved scroll position is restored on the next resume.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.videolist.ArticleMiniListAdapter;
import stein.picstitch.preview.wikiApplication;

public class wiki_Trending extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener
{
	/**
	 * Once onResume runs, this is the same object as the entry in
	 * wikiApplication.trendingAdapters, so clearing its articles also empties the cached copy.
	 */
	ArticleMiniListAdapter adapter;
	/**
	 * Holds the last request started by onResume; while its state is 0, no second request is
	 * started.
	 */
	HttpRequestThread pendingRequest;
	/**
	 * Stays -99 until onCreate reads the extra; onResume indexes trendingAdapters with it, so it must be
	 * set before then.
	 */
	int timeFrame = -99;

	/**
	 * With no articles, the title shows the empty message only after a successful load, and the
	 * empty view's text is blanked once no HTTP threads remain. Otherwise the title shows the
	 * count: for example, 50 articles turn the XX in the trendingCount string into 50, formatted
	 * by LocaleFormats.numberFormat.
	 */
	private void updateHeader()
	{
		if (adapter == null || adapter.articles.size() <= 0)
		{
			if (loaded)
			{
				titleView.setText(StringIds.noTrendingArticles);
			}

			if (HttpRequestThread.getThreads().size() == 0)
			{
				emptyView.setText("");
			}
		}
		else
		{
			titleView.setText(getString(StringIds.trendingCount).replace("XX", LocaleFormats.numberFormat.format(adapter.articles.size())));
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
		return getString(StringIds.trendingTitle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A first launch reads the intent extra, and a recreated activity reads the value saved in
		// onSaveInstanceState. Bundle.getInt yields 0 for a missing key, which is the first tab's
		// time frame.
		if (savedInstanceState == null)
		{
			timeFrame = getIntent().getExtras().getInt("TimeFrame");
		}
		else
		{
			timeFrame = savedInstanceState.getInt("TimeFrame");
		}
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
			// The adapter stays in the application-level cache after this activity ends, so its
			// link to the activity is released here and restored by attachActivity in onResume.
			adapter.releaseActivity();
		}
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		RankedItem rankedItem = (RankedItem) adapter.getItem(position);
		// Saved before leaving so that onResume can restore the list position with
		// setSelectionFromTop.
		adapter.saveScrollPosition();
		if (rankedItem.name != null)
		{
			wikiApplication.setCurrentTitle(this, rankedItem.name);
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		}
		else
		{
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}

		// Runs even when rankedItem.name is null, so the event may be sent with a null label.
		wikiApplication.analyticsTracker.trackEvent("wiki_Trending", "wiki_Trending - Chose article", rankedItem.name, 0);
		wikiApplication.analyticsTracker.dispatch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ResourceIds.refresh)
		{
			// Emptying the list and calling onResume directly takes the zero-articles path there,
			// which starts a fresh request.
			adapter.articles.clear();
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

		// Each time frame keeps its own cached adapter
		ArticleMiniListAdapter cachedAdapter = wikiApplication.trendingAdapters[timeFrame];

		if (cachedAdapter == null)
		{
			listView.setAdapter(adapter = new ArticleMiniListAdapter(this, 3));
			wikiApplication.trendingAdapters[timeFrame] = adapter;
		}
		else
		{
			listView.setAdapter(adapter = cachedAdapter);
			adapter.attachActivity(this);
		}

		listView.setOnScrollListener(adapter);

		if (adapter.articles.size() == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
			if (pendingRequest == null || pendingRequest.getRequestState() != 0)
			{
				// The last argument tags the request with timeFrame, which onProgress compares
				// with the request's timestamp.
				pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetTrendingArticleList" + "&rt=" + 0 + "&rs=" + 0 + "&num=50" + "&tf=" + timeFrame,
						true, false, 45000, timeFrame);
			}
			wikiApplication.analyticsTracker.dispatch();
		}
		else
		{
			updateHeader();
			listView.setSelectionFromTop(adapter.firstVisiblePosition, adapter.firstVisibleTop);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("TimeFrame", timeFrame);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null)
		{
			adapter.paused = !hasFocus;
		}
	}

	@Override
	public final int getAdSlot()
	{
		return (AdController.trendingAdSlot);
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
						// Reply layout is a status byte, then for status 0x00 an int count, that
						// many RankedItem records and a long fetch time, read strictly in this
						// order. Status 0x09 carries a message for the application to show, and
						// any other status is reported in a toast.
						byte status = response.readByte();
						switch (status)
						{
							case 0x00:
								loaded = true;
								adapter.articles.clear();
								int count = response.readInt();
								for (int i = 0; i < count; i++)
								{
									RankedItem ai = new RankedItem();
									ai.readFrom(response);
									adapter.articles.add(ai);
								}
								adapter.lastFetchTime = response.readLong();
								adapter.lastRefreshTime = System.currentTimeMillis();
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
		// Only progress from requests tagged with this tab's time frame moves the bar. It is
		// scaled by 100 for Activity.setProgress, whose range is 0 to 10000, so a progress of 50
		// becomes 5000, the midpoint.
		if (request.getTimestamp() == timeFrame)
		{
			setProgress(progress * 100);
		}
	}
}
