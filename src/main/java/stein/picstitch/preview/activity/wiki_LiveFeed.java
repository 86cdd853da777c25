package stein.picstitch.preview.activity;

import android.content.Intent;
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
import java.util.Vector;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.videolist.ArticleMiniListAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Shows the articles other users have just read. The fetched articles wait in the adapter's hidden
 * items, and PeriodicTickTask moves them one by one to the top of the list.
 */
public class wiki_LiveFeed extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener {
	/**
	 * Drives the PeriodicTickTask posted in onCreate.
	 */
	Handler handler;
	boolean destroyed = false;
	ArticleMiniListAdapter adapter;
	HttpRequestThread pendingRequest;
	/**
	 * Tick counter of PeriodicTickTask.
	 */
	int tickCount = 0;

	@Override // HttpResultListener
	public final void onText(final String text) {
		this.titleView.setText(text);
	}

	/**
	 * The tick runs every 500 ms while the screen exists; the list starts empty and fills from the
	 * hidden items.
	 */
	@Override // Activity
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.listView.setAdapter(this.adapter = new ArticleMiniListAdapter(this, 1));
		this.listView.setOnScrollListener(this.adapter);
		this.handler = new Handler();
		// Posted once here, and repeated from PeriodicTickTask itself.
		this.handler.postDelayed(new PeriodicTickTask(this, this), 500);
	}

	@Override // Activity
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(LayoutIds.listOptions, menu);
		return true;
	}

	@Override // Activity
	protected void onDestroy() {
		// Stops the tick; a reply arriving after this is ignored.
		this.destroyed = true;
		this.adapter = null;
		super.onDestroy();
	}

	@Override // Activity
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final RankedItem rankedItem = (RankedItem) this.adapter.getItem(position);
		this.adapter.saveScrollPosition();
		// A null name opens nothing, but the event below is still tracked, with a null label.
		if (rankedItem.name != null) {
			wikiApplication.setCurrentTitle(this, rankedItem.name);
			this.startActivity(new Intent(this, wiki_ArticleTabs.class));
		} else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}
		wikiApplication.analyticsTracker.trackEvent("wiki_LiveFeed", "wiki_LiveFeed - Chose article", rankedItem.name, 0);
		wikiApplication.analyticsTracker.dispatch();
	}

	@Override // Activity
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == ResourceIds.refresh) {
			// Clearing both lists makes onResume request the feed again.
			this.adapter.articles.clear();
			// A null, not an empty, cachedItems is the not-fetched mark that onResume tests.
			this.adapter.cachedItems = null;
			this.onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		// An empty cachedItems means a reply came and every article was revealed, so no new fetch
		// starts.
		if ((this.adapter.articles.size() == 0) && (this.adapter.cachedItems == null)) {
			this.emptyView.setVisibility(View.VISIBLE);
			if ((this.pendingRequest == null) || (this.pendingRequest.getRequestState() != 0)) {
				// Asks for the 50 articles read most recently.
				this.pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetLiveFeedArticleList&num=50", true, false, 45000, 1L);
			}
			wikiApplication.analyticsTracker.dispatch();
		} else {
			this.updateTitle();
		}
	}

	@Override
	public final int getAdSlot() {
		return AdController.liveFeedAdSlot;
	}

	@Override // HttpResultListener
	public final void onDone(final HttpRequestThread request) {
		this.emptyView.setVisibility(View.INVISIBLE);
		final DataInputStream dis = request.getStream();
		final int state = request.getRequestState();
		switch (dis == null ? 2 : state) {
			case 4:
				if (this.adapter != null) {
					try {
						final byte status = dis.readByte();
						switch (status) {
							case 0:
								this.loaded = true;
								// Newest first: the tick takes the last (oldest) one first, so the
								// newest ends up on top.
								this.adapter.cachedItems = new Vector<RankedItem>();
								// The reads must follow the reply's order: a status byte, a count,
								// that many articles, then a long.
								final int numArticles = dis.readInt();
								for (int i = 0; i < numArticles; i++) {
									final RankedItem a = new RankedItem();
									a.readFrom(dis);
									this.adapter.cachedItems.add(a);
								}
								// lastFetchTime comes from the reply and lastRefreshTime from the
								// device clock, so the two need not agree.
								this.adapter.lastFetchTime = dis.readLong();
								this.adapter.lastRefreshTime = System.currentTimeMillis();
								this.updateTitle();
								break;
							case 9:
								((wikiApplication) this.getApplication()).showStreamMessage(dis);
								break;
							default:
								Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
								break;
						}
					} catch (final IOException e) {
						Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	@Override // HttpResultListener
	public final void onProgress(final HttpRequestThread request, final int progress) {
		if (request.getTimestamp() == 1L) {
			// Activity.setProgress takes 0 to 10000, so a progress of 50 becomes 5000.
			this.setProgress(progress * 100);
		}
	}

	@Override
	final String getScreenTitle() {
		return this.getString(StringIds.liveFeedTitle);
	}

	/**
	 * Shows the count of articles revealed so far and redraws the list; PeriodicTickTask calls it
	 * after each reveal.
	 */
	void updateTitle() {
		// On the empty branch loaded is tested before cachedItems, so cachedItems is not read
		// before the first reply sets it.
		if ((this.adapter != null) && (this.adapter.articles.size() > 0)) {
			this.titleView.setText(this.getString(StringIds.liveFeedCount).replace("XX", LocaleFormats.numberFormat.format(this.adapter.articles.size())));
			this.adapter.notifyDataSetChanged();
		} else {
			// Articles still waiting to be revealed are not an empty feed.
			if (this.loaded && (this.adapter.cachedItems.size() == 0)) {
				this.titleView.setText(StringIds.liveFeedEmpty);
			}
			if (HttpRequestThread.getThreads().size() == 0) {
				this.emptyView.setText("");
			}
		}
	}
}
