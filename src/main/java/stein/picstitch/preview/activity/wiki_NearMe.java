package stein.picstitch.preview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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
import stein.picstitch.preview.location.Settings;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.videolist.ArticleMiniListAdapter;
import stein.picstitch.preview.wikiApplication;

/**
 * Lists the articles nearest to the device, loaded from the server once a location is known. The
 * location request (id 1) ends in LocationResultHandler, which calls fetchNearMeList; when no
 * location comes the user may type a place, try again or cancel.
 */
public class wiki_NearMe extends _wiki_BonfireListActivity implements View.OnClickListener, HttpResultListener, DialogInterface.OnDismissListener {
	HttpRequestThread pendingRequest;
	ArticleMiniListAdapter adapter;
	/**
	 * Set when a list request starts, so the locating dialog closing without it means no location
	 * came.
	 */
	boolean located;

	/**
	 * Requests the nearby articles: around the typed place when nearMePlace holds one, otherwise
	 * around the last location found. A new location clears nearMePlace before this is called.
	 */
	public void fetchNearMeList() {
		// Set before the request starts, so when the locating dialog closes afterwards onDismiss
		// offers no choice.
		this.located = true;
		// lastCoordinates holds the latitude at index 0 and the longitude at index 1. A typed
		// place wins over both.
		final String where = (wikiApplication.nearMePlace != null) ? "&place=" + UrlUtils.encode(wikiApplication.nearMePlace)
				: "&lat=" + wikiApplication.lastCoordinates[0] + "&lon=" + wikiApplication.lastCoordinates[1];
		this.pendingRequest = HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl, "Command=Wiki2_GetNearbyArticleList" + where + "&num=50", true, false, 45000, 1L);
	}

	/**
	 * Locates the device (request id 1) behind the locating dialog; the choice follows when the
	 * dialog closes without a location. Retry on the choice comes here too.
	 */
	void locate() {
		// The id 1 is the one LocationResultHandler answers with a call to fetchNearMeList.
		Settings.requestLocation(this, 1, true);
		// No dialog means an earlier request is still locating.
		if (Settings.dialog != null) {
			// Reset before the listener is set, so a close with no list request started shows the
			// choice.
			this.located = false;
			Settings.dialog.setOnDismissListener(this);
			// With no enabled provider no location will come, so the dialog is closed as its
			// cancel button would close it.
			if (Settings.noProviders) {
				// cancel() dismisses the dialog, and onDismiss then runs with located false, so
				// the choice shows at once.
				Settings.pendingRequest = -98;
				Settings.dialog.cancel();
				// Cleared so a later locate sees only a dialog that requestLocation made anew.
				Settings.dialog = null;
			}
		}
	}

	/**
	 * Opens the entry screen, with Wikipedia title suggestions, to type a place; the result comes
	 * back to onActivityResult under request code 1.
	 */
	void startEntryActivity() {
		final Intent intent = new Intent(this, wiki_SimpleTextEntry.class);
		intent.putExtra("Instructions", this.getString(StringIds.enterPlaceLabel));
		intent.putExtra("Prefill", wikiApplication.nearMePlace);
		intent.putExtra("InputType", InputType.TYPE_CLASS_TEXT);
		intent.putExtra("Special", 1);
		// Request code 1 is the only one onActivityResult acts on.
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Offers to type a place, to try locating again, or to cancel.
	 */
	private void showLocationChoice() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringIds.locationFailed)
				.setCancelable(true)
				.setPositiveButton(StringIds.enterPlaceLabel, new NearMeEntryListener(this))
				.setNeutralButton(StringIds.retryLabel, new NearMeRefreshListener(this))
				.setNegativeButton(StringIds.cancelLabel, new NearMeCancelListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override // DialogInterface.OnDismissListener
	public void onDismiss(final DialogInterface dialog) {
		// Any close of the locating dialog comes here. The choice shows only if no list request
		// started.
		if (!this.located) {
			this.showLocationChoice();
		}
	}

	@Override // HttpResultListener
	public final void onText(final String text) {
		this.titleView.setText(text);
	}

	@Override // Activity
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the entry screen carries a place; a cancel leaves the list as it is.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			// The typed place replaces nearMePlace, and later fetches use it until it is cleared.
			wikiApplication.nearMePlace = data.getExtras().getString("Entry");
			this.fetchNearMeList();
		}
	}

	@Override // Activity
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Distances depend on where the device is now, so the list is not kept in the application.
		this.listView.setAdapter(this.adapter = new ArticleMiniListAdapter(this, 2));
		this.listView.setOnScrollListener(this.adapter);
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
		// A reply arriving after this is ignored.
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
		wikiApplication.analyticsTracker.trackEvent("wiki_NearMe", "wiki_NearMe - Chose article", rankedItem.name, 0);
		wikiApplication.analyticsTracker.dispatch();
	}

	@Override // Activity
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == ResourceIds.refresh) {
			// Clearing the articles makes onResume locate the device again.
			this.adapter.articles.clear();
			// onResume then locates again unless a list request is still in state 0.
			this.onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override // Activity
	protected void onResume() {
		super.onResume();
		if (this.adapter.articles.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
			// While a list request runs, the location is already known.
			if ((this.pendingRequest == null) || (this.pendingRequest.getRequestState() != 0)) {
				this.locate();
			}
			wikiApplication.analyticsTracker.dispatch();
		} else {
			this.updateTitle();
		}
	}

	@Override
	public final int getAdSlot() {
		return AdController.nearMeAdSlot;
	}

	@Override // HttpResultListener
	public final void onDone(final HttpRequestThread request) {
		this.emptyView.setVisibility(View.INVISIBLE);
		final DataInputStream dis = request.getStream();
		final int state = request.getRequestState();
		// A missing stream counts as state 2, so only state 4 with a stream is parsed.
		switch (dis == null ? 2 : state) {
			case 4:
				if (this.adapter != null) {
					try {
						final byte status = dis.readByte();
						switch (status) {
							case 0:
								this.loaded = true;
								// A second reply replaces the list rather than adding to it.
								this.adapter.articles.clear();
								// The reads must follow the reply's order: a status byte, a count,
								// that many articles, then a long.
								final int numArticles = dis.readInt();
								// Nearest first; each score is the distance in km.
								for (int i = 0; i < numArticles; i++) {
									final RankedItem a = new RankedItem();
									a.readFrom(dis);
									this.adapter.articles.add(a);
								}
								// lastFetchTime comes from the reply and lastRefreshTime from the
								// device clock.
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
		return this.getString(StringIds.nearMeTitle);
	}

	private void updateTitle() {
		if ((this.adapter != null) && (this.adapter.articles.size() > 0)) {
			this.titleView.setText(this.getString(StringIds.nearMeCount).replace("XX", LocaleFormats.numberFormat.format(this.adapter.articles.size())));
			this.adapter.notifyDataSetChanged();
		} else {
			if (this.loaded) {
				this.titleView.setText(StringIds.nearMeEmpty);
			}
			if (HttpRequestThread.getThreads().size() == 0) {
				this.emptyView.setText("");
			}
		}
	}
}
