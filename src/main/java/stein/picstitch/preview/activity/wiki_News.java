/*
 * Shows news search results for the current title in a list, fetches them from the app server, and
 * opens each item's link in an external browser. onResume picks the query, reuses or creates the
 * NewsListAdapter for it, and starts an HTTP request only when that adapter holds no items. onDone
 * parses the binary reply into PhotoSummary items, and updateStatus writes the item count into the
 * title. The adapter outlives the activity, so it is re-attached on resume and released on
 * destroy. It also carries the scroll position that openItem saves and onResume restores.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.net.Uri;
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
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.PhotoSummary;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.videolist.NewsListAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Lists news search results for the current title; the adapter is shared through the application's
 * news cache so results survive the activity being recreated.
 */
public class wiki_News extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener {
	/**
	 * The query whose news results this activity shows.
	 */
	public String query = null;
	/**
	 * Last request started by onResume; a new fetch is started only when this is null or its state
	 * is no longer 0.
	 */
	HttpRequestThread pendingRequest;
	NewsListAdapter adapter;

	/**
	 * Puts any text the HTTP request reports into the title view; updateStatus later overwrites it
	 * with the item count.
	 */
	@Override // HttpResultListener
	public final void onText(final String text) {
		this.titleView.setText(text);
	}

	/**
	 * The clicked view's tag must hold the item's position as an Integer; a tag of any other type
	 * fails the cast.
	 */
	public void newsClickHandler(final View v) {
		this.openItem((Integer) v.getTag());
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
		// The adapter stays in newsCache after this activity ends, so it is released from this
		// instance here and re-attached on the next resume.
		if (this.adapter != null) {
			this.adapter.release();
		}
		super.onDestroy();
	}

	@Override // Activity
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		this.openItem(position);
	}

	@Override // Activity
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Refresh clears the cached items and reruns onResume, whose empty-list branch then starts
		// a new fetch into the same cached adapter.
		if (item.getItemId() == ResourceIds.refresh) {
			this.adapter.items.clear();
			this.onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		// Without a current title there is nothing to search, so the activity closes instead of
		// loading.
		if (wikiApplication.getCurrentTitle() == null) {
			Log.e("fanapp", this.getLocalClassName() + ".onResume() - getGlobalQuery()==null so calling finish().");
			this.finish();
		} else {
			// In white-label mode the query is fixed to hardCodedData instead of the title, and
			// the request below also sends usecache=1.
			this.query = wikiApplication.isWhiteLabel ? hardCodedData : wikiApplication.getCurrentTitle();
			// Adapters are cached per query string, so returning to the same title shows its
			// earlier results without a new request.
			final NewsListAdapter existingAdapter = wikiApplication.newsCache.get(this.query);
			if (existingAdapter == null) {
				this.listView.setAdapter(this.adapter = new NewsListAdapter(this));
				wikiApplication.newsCache.put(this.query, this.adapter);
			} else {
				this.listView.setAdapter(this.adapter = existingAdapter);
				this.adapter.attach(this);
			}
			this.listView.setOnScrollListener(this.adapter);
			if (this.adapter.items.size() == 0) {
				this.emptyView.setVisibility(View.VISIBLE);
				// The 1L passed last tags the request; onProgress only reacts to requests carrying
				// that tag.
				if ((this.pendingRequest == null) || (this.pendingRequest.getRequestState() != 0)) {
					this.pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetNewsSearchResults&q=" + URLEncoder.encode(this.query) + (wikiApplication.isWhiteLabel ? "&usecache=1" : ""), true, false, 45000, 1L);
				}
			} else {
				this.updateStatus();
				// Restores the position that openItem stored through saveScrollState before it
				// left the list.
				this.listView.setSelectionFromTop(this.adapter.scrollPosition, this.adapter.scrollOffset);
			}
			// The unlock offer appears only when a billing manager exists, retryCount is 0 and
			// promoEnabled is set.
			if (wikiApplication.billingManager != null && wikiApplication.retryCount == 0) {
				if (wikiApplication.promoEnabled) {
					wikiApplication.billingManager.showUnlockOffer(this);
				}
			}
		}
	}

	@Override // Activity
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter tracks window focus so it knows whether this screen is in front.
		if (this.adapter != null) {
			this.adapter.windowFocused = hasFocus;
		}
		if (hasFocus) {
			// browserLaunched is set by openItem. The millisecond clock modulo 100 gives 0–99, so
			// with newsAdPercent at 30 only remainders 0–29 pass, about 30 of every 100 returns.
			if (browserLaunched) {
				browserLaunched = false;
				// Only a share of the returns from the browser requests a new ad.
				if ((System.currentTimeMillis() % 100L) < AdController.newsAdPercent) {
					this.adManager.requestAdByWeight(false);
				}
			}
		}
	}

	/**
	 * Saves the scroll position first so onResume can restore it after the browser or purchase
	 * screen returns. With promptThreshold 5 and ads not allowed, positions 0–4 open normally and
	 * position 5 or later starts the purchase flow.
	 */
	private void openItem(final int position) {
		this.adapter.saveScrollState();
		if (!wikiApplication.isAdsAllowed() && (position >= wikiApplication.promptThreshold)) {
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in News tab", wikiApplication.packageName, wikiApplication.languageId);
			wikiApplication.billingManager.startPurchaseFlow(this);
		} else {
			final PhotoSummary ps = (PhotoSummary) adapter.getItem(position);
			// startActivityForResult throws when no installed app can view the URI; the catch
			// records a failure event and tells the user, and dispatch runs on both paths.
			try {
				this.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(ps.link)), 6);
				wikiApplication.analyticsTracker.trackEvent("wiki_News", "wiki_News - External Link", ps.link, 0);
				Toast.makeText(this, "Launching browser", Toast.LENGTH_SHORT).show();
				browserLaunched = true;
			} catch (final Throwable t) {
				wikiApplication.analyticsTracker.trackEvent("wiki_News", "wiki_News - External Link Failed", ps.link, 0);
				Toast.makeText(this, "Your device does not support " + ps.link, Toast.LENGTH_LONG).show();
			}
			wikiApplication.analyticsTracker.dispatch();
		}
	}

	@Override
	public final int getAdSlot() {
		return AdController.newsAdSlot;
	}

	@Override
	final String getScreenTitle() {
		return wikiApplication.isWhiteLabel ? this.getString(StringIds.whiteLabelNewsTitle) : wikiApplication.getCurrentTitle();
	}

	@Override // HttpResultListener
	public final void onDone(final HttpRequestThread request) {
		this.emptyView.setVisibility(View.INVISIBLE);
		final DataInputStream dis = request.getStream();
		final int state = request.getRequestState();
		// A null stream is switched as state 2, so only a state-4 request with a stream is parsed;
		// any other outcome just hides the empty view.
		switch (dis == null ? 2 : state) {
			case 4:
				if (this.adapter != null) {
					try {
						final byte status = dis.readByte();
						switch (status) {
							case 0:
								this.loaded = true;
								// The reply is a status byte, an int count, per item seven UTF
								// strings and a long, then one trailing long. A count of 2
								// therefore reads 14 strings and 2 longs before the trailing one.
								// Items are cleared first so the reply replaces the list; an
								// IOException midway keeps the items read so far.
								this.adapter.items.clear();
								final int numItems = dis.readInt();
								for (int i = 0; i < numItems; i++) {
									final PhotoSummary ps = new PhotoSummary();
									ps.title = dis.readUTF();
									ps.headline = dis.readUTF();
									ps.summary = dis.readUTF();
									ps.camera = dis.readUTF();
									ps.lens = dis.readUTF();
									ps.link = dis.readUTF();
									ps.thumbnailUrl = dis.readUTF();
									ps.published = dis.readLong();
									// created is derived from the title through stableId rather
									// than read from the stream.
									ps.created = UrlUtils.stableId(ps.title);
									this.adapter.items.add(ps);
								}
								// lastLoadTime comes from the server, while lastSyncTime is this
								// device's clock at parse time.
								this.adapter.lastLoadTime = dis.readLong();
								this.adapter.lastSyncTime = System.currentTimeMillis();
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
		// Activity.setProgress expects 0–10000, so progress is scaled by 100; a progress of 40
		// becomes 4000.
		if (request.getTimestamp() == 1L) {
			this.setProgress(progress * 100);
		}
	}

	private void updateStatus() {
		if ((this.adapter != null) && (this.adapter.items.size() > 0)) {
			// The "XX" placeholder in the count string is replaced by the locale-formatted size,
			// so 12 items put 12 in its place.
			final String string = this.getString(StringIds.newsCount).replace("XX", LocaleFormats.numberFormat.format(this.adapter.items.size()));
			this.titleView.setText(string);
			this.adapter.notifyDataSetChanged();
		} else {
			// The empty-result title appears only once onDone has set loaded; the empty view's
			// text is cleared only after no HTTP threads remain.
			if (loaded) {
				this.titleView.setText(StringIds.newsEmpty);
			}
			if (HttpRequestThread.getThreads().size() == 0) {
				this.emptyView.setText("");
			}
		}
	}

	public void shareButtonClickHandler(final View v) {
		// Share buttons carry their row position in the tag, like the news click handler.
		final int position = (Integer) v.getTag();
		final PhotoSummary ps = (PhotoSummary) this.adapter.getItem(position);
		wikiApplication.facebookSharer.share(this, ps.headline, ps.thumbnailUrl, ps.link);
	}
}
