/*
 * Shows a list of popular articles fetched from the app server; choosing one makes it the current
 * title and opens wiki_ArticleTabs. A single ArticleMiniListAdapter held in
 * wikiApplication.popularAdapter keeps the articles and scroll position across activity instances.
 * onResume reuses or creates it and requests the list only when it is empty, onDone parses the
 * reply into RankedItem entries, and updateStatus shows the count. onDestroy detaches the adapter
 * from this instance and clears the field.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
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
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.videolist.ArticleMiniListAdapter;
import stein.picstitch.preview.wikiApplication;

public class wiki_Popular extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener {
	/**
	 * Last request started by onResume; another is started only when this is null or its state is
	 * no longer 0.
	 */
	HttpRequestThread pendingRequest;
	ArticleMiniListAdapter adapter;

	@Override // HttpResultListener
	public final void onText(final String text) {
		this.titleView.setText(text);
	}

	@Override // Activity
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// The shared adapter lives on in wikiApplication, so it is detached from this activity
		// before destruction.
		if (this.adapter != null) {
			this.adapter.releaseActivity();
		}
		this.adapter = null;
		super.onDestroy();
	}

	@Override // Activity
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		final RankedItem rankedItem = (RankedItem) this.adapter.getItem(position);
		// The scroll position is saved before leaving so onResume can restore it. If the item has
		// no name, an error is logged and nothing opens, yet the event is still tracked with a
		// null name.
		this.adapter.saveScrollPosition();
		if (rankedItem.name != null) {
			wikiApplication.setCurrentTitle(this, rankedItem.name);
			this.startActivity(new Intent(this, wiki_ArticleTabs.class));
		} else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}
		wikiApplication.analyticsTracker.trackEvent("wiki_Popular", "wiki_Popular - Chose article", rankedItem.name, 0);
		wikiApplication.analyticsTracker.dispatch();
	}

	@Override // Activity
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == ResourceIds.refresh) {
			// Clearing the articles makes the following onResume call take its empty-list branch
			// and fetch again.
			this.adapter.articles.clear();
			this.onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		// Only one popular list exists, so its adapter is held in a single application field
		// rather than a per-query cache.
		this.adapter = wikiApplication.popularAdapter;
		if (this.adapter == null) {
			this.listView.setAdapter(this.adapter = new ArticleMiniListAdapter(this, 0));
			wikiApplication.popularAdapter = this.adapter;
		} else {
			this.listView.setAdapter(this.adapter);
			this.adapter.attachActivity(this);
		}
		this.listView.setOnScrollListener(this.adapter);
		if (this.adapter.articles.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			if ((this.pendingRequest == null) || (this.pendingRequest.getRequestState() != 0)) {
				// The 1L tag matches the check in onProgress; the query parameters are sent as
				// written.
				this.pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetPopularArticleList&rt=1&rs=1&num=50", true, false, 45000, 1L);
			}
			wikiApplication.analyticsTracker.dispatch();
		} else {
			this.updateStatus();
			// Restores the first visible row and its offset, as stored by saveScrollPosition.
			this.listView.setSelectionFromTop(this.adapter.firstVisiblePosition, this.adapter.firstVisibleTop);
		}
	}

	@Override // Activity
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (this.adapter != null) {
			// The adapter is marked paused whenever this window loses focus.
			this.adapter.paused = !hasFocus;
		}
	}

	@Override
	public final int getAdSlot() {
		return AdController.popularAdSlot;
	}

	@Override // HttpResultListener
	public final void onDone(final HttpRequestThread request) {
		this.emptyView.setVisibility(View.INVISIBLE);
		final DataInputStream dis = request.getStream();
		final int state = request.getRequestState();
		// A null stream maps to state 2, so only a state-4 request with a stream is parsed. The
		// reply is a status byte, an int count, that many items each read by RankedItem.readFrom,
		// then a long. Status 9 passes the stream to the application's message display, and any
		// other status is shown as a failure toast.
		switch (dis == null ? 2 : state) {
			case 4:
				if (this.adapter != null) {
					try {
						final byte status = dis.readByte();
						switch (status) {
							case 0:
								this.loaded = true;
								this.adapter.articles.clear();
								final int numArticles = dis.readInt();
								for (int i = 0; i < numArticles; i++) {
									final RankedItem a = new RankedItem();
									a.readFrom(dis);
									this.adapter.articles.add(a);
								}
								this.adapter.lastFetchTime = dis.readLong();
								// lastFetchTime comes from the reply, while lastRefreshTime is
								// this device's clock.
								this.adapter.lastRefreshTime = System.currentTimeMillis();
								this.updateStatus();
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
			// Activity.setProgress uses a 0–10000 range, so progress 0–100 is multiplied by 100;
			// 75 becomes 7500.
			this.setProgress(progress * 100);
		}
	}

	@Override
	final String getScreenTitle() {
		return this.getString(StringIds.popularTitle);
	}

	private void updateStatus() {
		if ((this.adapter != null) && (this.adapter.articles.size() > 0)) {
			// "XX" in the count string is replaced by the locale-formatted article count, 50
			// articles giving 50.
			final String string = this.getString(StringIds.popularCount).replace("XX", LocaleFormats.numberFormat.format(this.adapter.articles.size()));
			this.titleView.setText(string);
			this.adapter.notifyDataSetChanged();
		} else {
			// The empty title appears only after a successful load; the empty view's text is
			// cleared only once no HTTP threads are running.
			if (loaded) {
				this.titleView.setText(StringIds.popularEmpty);
			}
			if (HttpRequestThread.getThreads().size() == 0) {
				this.emptyView.setText("");
			}
		}
	}
}
