/*
 * Binds a list of ranked articles to rows that show a thumbnail, title, summary and a detail line
 * that depends on the mode, and fetches missing thumbnails from the server as rows are bound.
 * getView starts a scaled-image request through HttpRequestThread with the article key as the
 * request id. onDone matches that key in articles or cachedItems, decodes the bytes into the
 * thumbnail or marks it failed, and redraws. The scroll listener sets the shared scrolling flag,
 * which getView checks to hold back most requests while the list moves; on idle it clears failures
 * on the visible rows so they are retried.
 */
package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ViewIds;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

public final class ArticleMiniListAdapter
	extends BaseAdapter
	implements AbsListView.OnScrollListener, HttpResultListener
{
	private WeakReference<ListActivity> activityRef;	// Use a weak reference so we don't hold a pointer to the dead activity if we exit
	private LayoutInflater inflater;
	/**
	 * Shared by all instances and never changed here, so getItemViewType always returns 0,
	 * matching the single type reported by getViewTypeCount.
	 */
	private static int viewType = 0;
	public Vector<RankedItem> articles = new Vector<RankedItem>();
	private int displayMode;	// 0 = rank, 1 = highest, 2 = closest, 3=saved for later
	public boolean paused = false;
	public long lastRefreshTime;
	public long lastFetchTime;
	/**
	 * Second list that onDone searches when a finished request's key is no longer in articles, so
	 * a late thumbnail can still land on an item held there.
	 */
	public Vector<RankedItem> cachedItems;
	public int firstVisiblePosition;
	public int firstVisibleTop;	// Pixel offset of the first visible row from the top of the list
	/**
	 * True while the list is touched or flung; getView then starts a thumbnail request on only
	 * about one bind in ten.
	 */
	public boolean scrolling = false;

	public ArticleMiniListAdapter(ListActivity activity, int displayMode)
	{
		activityRef = new WeakReference<ListActivity>(activity);
		this.displayMode = displayMode;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public final void onText(String text)
	{}

	@Override
	public final int getCount()
	{
		return articles == null ? 0 : articles.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return articles == null || position >= articles.size() ? null : articles.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return articles == null || position >= articles.size() ? -98 : articles.get(position).key;
	}

	@Override
	public final int getItemViewType(int position)
	{
		return viewType;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if (articles != null && activityRef != null)
		{
			ListActivity activity = activityRef.get();

			if (activity != null)
			{
				long currentTime = System.currentTimeMillis();
				Object tag = convertView == null ? null : convertView.getTag();
				ArticleMiniViewHolder viewHolder;

				// Only a view tagged with exactly this holder class is reused; any other view, or
				// none, is replaced by a fresh inflation.
				if (tag != null && tag.getClass() == ArticleMiniViewHolder.class)
				{
					viewHolder = (ArticleMiniViewHolder)convertView.getTag();
				}
				else
				{
					convertView = inflater.inflate(LayoutIds.picstch_list_artic, null);
					viewHolder = new ArticleMiniViewHolder();
					viewHolder.thumbView = (ImageView)convertView.findViewById(ViewIds.MyText);
					viewHolder.titleView = (TextView)convertView.findViewById(ViewIds.MyText1);
					viewHolder.summaryView = (TextView)convertView.findViewById(ViewIds.txv_artic_sumary);
					viewHolder.dateView = (TextView)convertView.findViewById(ViewIds.txv_artic_age);
					convertView.setTag(viewHolder);
				}

				if (articles.size() > position)
				{
					RankedItem article = articles.get(position);

					if (article.thumbnail != null)
					{
						viewHolder.thumbView.setImageBitmap(article.thumbnail);
					}
					else if (article.thumbnailFailed)
					{
						viewHolder.thumbView.setImageResource(DrawableIds.thumbFailed);
					}
					else if (!article.thumbnailUrl.contains("http://"))
					{
						viewHolder.thumbView.setImageResource(DrawableIds.noImage);
					}
					else
					{
						viewHolder.thumbView.setImageBitmap(null);
						// True when the clock's millisecond count ends in 0, which lets roughly
						// one bind in ten send a request during a scroll.
						boolean tenth = System.currentTimeMillis() % 10 == 0;

						if ((!scrolling || tenth) && !wikiApplication.debugNoImages && !article.thumbnailRequested)
						{
							// Mark thumbnailRequested before the request starts so rebinding the same row does
							// not send a duplicate.
							article.thumbnailRequested = true;
							// Width is fixed at 150, so the height follows the aspect ratio: 2.0
							// gives 150 / 2 = 75, and a ratio of 0 falls back to 1.5, giving 100.
							int thumbHeight = (int)(150 / (article.aspectRatio == 0 ? 1.5 : article.aspectRatio));
							boolean useCache = displayMode == 0 || displayMode == 3;	// 0 = rank, 3 = saved for later
							// The key passed last comes back as the request's timestamp in onDone,
							// which is how the result finds its article.
							HttpRequestThread.startRequest(this, activity, wikiApplication.serverUrl, "Command=ScaleImage&usecache=" + (useCache ? 1 : 0) + "&maxw=150&maxh=" + thumbHeight + "&if=jpg&imgurl=" + UrlUtils.encode(article.thumbnailUrl), false,
								false, 30000, article.key);
						}
					}

					viewHolder.titleView.setText(article.name);
					String summary = article.summary;
					// A summary holding the literal text null is shown as empty.
					viewHolder.summaryView.setText(summary.equals("null") ? "" : summary);

					switch (displayMode)
					{
						case 0:	//rank
							viewHolder.dateView.setText(activity.getString(StringIds.rankFormat).replace("XX", LocaleFormats.numberFormat.format(article.order)));
							break;
						case 3:	//saved
							// Let it vertically wrap to display more info
							viewHolder.summaryView.setMaxLines(3);
							// The date view is detached from the row layout rather than hidden;
							// the null check keeps a recycled row that already lost it from
							// failing.
							ViewGroup parent2 = (ViewGroup)viewHolder.dateView.getParent();

							if (parent2 != null)
							{
								parent2.removeView(viewHolder.dateView);
							}

							break;
						case 1:	//highest
						{
							// Age is the current time minus serverTimeOffset minus the article's
							// size field.
							String age = UrlUtils.formatDuration(currentTime - wikiApplication.serverTimeOffset - article.size, wikiApplication.languageId);
							viewHolder.dateView.setText(activity.getString(StringIds.ageFormat).replace("XX", age));
							break;
						}
						case 2:	//closest
							if (LocaleFormats.isUnitedStates())
							{
								// The kilometre format shows the score unchanged, and the miles
								// format multiplies it by 0.621371192, so a score of 10 shows
								// about 6.21.
								String distance = LocaleFormats.decimalFormat.format(article.score * 0.621371192);
								viewHolder.dateView.setText(activity.getString(StringIds.distanceMilesFormat).replace("XX", distance));
							}
							else
							{
								String distance = LocaleFormats.decimalFormat.format(article.score);
								viewHolder.dateView.setText(activity.getString(StringIds.distanceKmFormat).replace("XX", distance));
							}

							break;

						default:
							break;
					}
				}
			}
		}

		return convertView;
	}

	@Override
	public final int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			//don't start loading images
			case SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				break;
			case SCROLL_STATE_FLING:
				scrolling = true;
				break;
			//Enable image loading
			case SCROLL_STATE_IDLE:
				// On idle, failed visible thumbnails are reset to thumbnailFailed=false and thumbnailRequested=false
				// so the redraw requests them again.
				scrolling = false;
				saveScrollPosition();
				// Let the visible items whose thumbnails failed try again.
				int firstVisible = view.getFirstVisiblePosition();
				int lastVisible = view.getLastVisiblePosition();

				// Each index is checked against articles.size() because the visible range the list
				// reports may reach past the article count.
				for (int i = firstVisible; i <= lastVisible; i++)
				{
					if (i < articles.size())
					{
						RankedItem image = articles.get(i);

						if (image != null && image.thumbnailFailed)
						{
							image.thumbnailFailed = false;
							image.thumbnailRequested = false;
						}
					}
				}

				// Rebinding with scrolling now false lets getView start the requests that were
				// held back, including the retries just reset.
				notifyDataSetChanged();
				break;
		}
	}

	public final void releaseActivity()
	{
		// While the reference is cleared, getView returns its convertView unbound and
		// saveScrollPosition does nothing, until attachActivity runs.
		activityRef = null;
		inflater = null;
	}

	public final void attachActivity(ListActivity activity)
	{
		activityRef = new WeakReference<ListActivity>(activity);
		// The inflater is recreated because releaseActivity cleared it, and getView needs it to
		// inflate new rows.
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public final void onDone(HttpRequestThread request)
	{
		long resultId = request.getTimestamp();
		// The request timestamp carries the article key given in getView; articles is searched
		// first, then cachedItems, and a key found in neither leaves article null.
		RankedItem article = RankedItem.findByKey(articles, resultId);

		if (article == null)
		{
			article = RankedItem.findByKey(cachedItems, resultId);
		}

		int requestState = request.getRequestState();
		byte[] imageData = request.getData();
		// A request with no stream is treated as state 2 and joins the failure cases below.
		int state = request.getStream() == null ? 2 : requestState;

		switch (state)
		{
			// request failed
			case 1:
			case 2:
			case 3:
				// An existing thumbnail is kept; only an article still without one is marked
				// failed, which shows the failure icon until an idle scroll resets it.
				if (article != null && article.thumbnail == null)
				{
					article.thumbnailFailed = true;
				}

				break;

			// data received
			case 4:
				int byteLength = request.getContentLength();

				if (article != null)
				{
					// A second result for an article that already has a thumbnail is dropped, and
					// the return also skips the redraw.
					if (article.thumbnail != null)
					{
						Log.w("fanapp", "onHTTPRequestDone() for ArticleMini id " + resultId + ": mGalleryBitmap was not null! Ignoring data.");
						return;
					}
					else if (imageData == null)
					{
						article.thumbnail = null;
						article.thumbnailFailed = true;
						Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am " + article.name + " of size " + byteLength + " had null imageData.");
					}
					else if (byteLength <= 40000 && byteLength >= 5)
					{
						try
						{
							// Decoding uses the reported content length, not the array length, and
							// runs only for lengths from 5 to 40000 bytes.
							article.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, byteLength, wikiApplication.bitmapOptions);
						}
						catch (Throwable e)
						{
							article.thumbnail = null;
							article.thumbnailFailed = true;
							Log.e("fanapp", "Image " + resultId + " threw " + e);
						}

						// decodeByteArray returns null for data it cannot read without throwing,
						// so a null result also counts as a failure.
						if (article.thumbnail == null)
						{
							article.thumbnailFailed = true;
						}
					}
					else
					{
						article.thumbnail = null;
						article.thumbnailFailed = true;
						Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am " + article.name + " of size " + byteLength + " is odd. Ignoring.");
					}
				}
				else
				{
					Log.e("fanapp", "onHTTPRequestDone() for ArticleMini id " + resultId + " was null!");
				}

				break;

			default:
		}

		if (articles != null)
		{
			// Every outcome except the ignored duplicate triggers a redraw, so new bitmaps and
			// failure icons appear at once.
			notifyDataSetChanged();
		}
	}

	@Override
	public final void onProgress(HttpRequestThread httpRequestThread, int progress)
	{}

	public final void saveScrollPosition()
	{
		if (activityRef != null)
		{
			ListActivity activity = activityRef.get();

			if (activity != null)
			{
				firstVisiblePosition = activity.getListView().getFirstVisiblePosition();
				View view = activity.getListView().getChildAt(0);
				// An empty list has no child at 0, so the pixel offset falls back to 0.
				firstVisibleTop = view == null ? 0 : view.getTop();
			}
		}
	}
}
