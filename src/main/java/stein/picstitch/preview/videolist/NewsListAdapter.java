/*
 * Fills a ListActivity's rows from PhotoSummary items and loads each row's thumbnail through the
 * server's ScaleImage command. getView binds the text, picks a thumbnail image and starts at most
 * one request per item, tagged with the item's created value. onDone finds the item by that tag,
 * decodes the bitmap or marks the item failed, and refreshes the list. Scroll state gates the
 * requests: while scrolling, few rows ask, and when scrolling stops, failed visible rows are reset
 * so they retry. The activity is held weakly; release drops it and the inflater, and attach sets
 * them again.
 */
package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.model.PhotoSummary;
import stein.picstitch.preview.util.BitmapDrawables;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;

public final class NewsListAdapter extends BaseAdapter implements android.widget.AbsListView.OnScrollListener, HttpResultListener
{

	/**
	 * Text results are ignored; thumbnails arrive only through onDone.
	 */
	public final void onText(String s)
	{
		
	}
	/**
	 * A weak reference, so the adapter does not keep a finished activity alive; it is null after
	 * release.
	 */
	private WeakReference<ListActivity> mActivityRef;

	public NewsListAdapter(ListActivity activity)
	{
		lastSyncTime = 0L;
		items = new Vector<PhotoSummary>();
		lastLoadTime = 0L;
		windowFocused = false;
		mActivityRef = null;
		inflater = null;
		scrollPosition = 0;
		scrollOffset = 0;
		scrolling = false;
		mActivityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}

	public final int getCount()
	{
		if(items == null)
			return 0;
		else
			return items.size();
	}
	/**
	 * All rows share one layout, so one view type is reported, and getItemViewType returns this
	 * value, which stays 0.
	 */
	private static int viewType = 0;
	public final int getViewTypeCount()
	{
		return 1;
	}

	public final int getItemViewType(int position)
	{
		return viewType;
	}

	/**
	 * The id is the item's created value, the same value that tags its thumbnail request; -98
	 * stands for a missing list.
	 */
	public final long getItemId(int position)
	{
		if(items == null)
			return -98L;
		else
			return items.get(position).created;
	}


	/**
	 * Unlike getItemId, this checks the upper bound and returns null past the end.
	 */
	public final Object getItem(int position)
	{
		if(items == null || position >= items.size())
			return null;
		else
			return items.get(position);
	}

	private LayoutInflater inflater;
	/**
	 * True while touch-scrolling or flinging; getView reads it to thin out thumbnail requests.
	 */
	private boolean scrolling;
	public final View getView(int position, View view, ViewGroup parent)
	{
		// Without items or a live activity, the given view is returned as it is and no row is
		// bound.
		if(items == null)
			return view;
		if(mActivityRef == null)
			return view;
		ListActivity activity = mActivityRef.get();
		if(activity == null)
			return view;
		ArticleRowHolder row;
		Object tag = (view ==  null) ? null : view.getTag();
		// A recycled view is reused only when its tag is an ArticleRowHolder; otherwise the row
		// layout is inflated and its child views are looked up once and cached in the holder.
		if(tag == null || tag.getClass() != ArticleRowHolder.class)
		{
			view = inflater.inflate(AttrIds.articleRowLayout, null);
			row = new ArticleRowHolder();
			row.thumbView = (ImageView)view.findViewById(ResourceIds.thumbViewId);
			row.actionButton = (Button)view.findViewById(ResourceIds.actionButtonId);
			row.container = (LinearLayout)view.findViewById(ResourceIds.containerId);
			row.headlineView = (TextView)view.findViewById(ResourceIds.dateViewId);
			row.summaryView = (TextView)view.findViewById(ResourceIds.titleViewId);
			row.publishedView = (TextView)view.findViewById(ResourceIds.subtitleViewId);
			view.setTag(row);
		} else
		{
			row = (ArticleRowHolder)view.getTag();
		}
		// A position past the end leaves the row as it was.
		if(items.size() > position)
		{
			PhotoSummary story = items.get(position);
			// On API 3 or lower, the action button is removed and the other parts are made
			// non-clickable and non-focusable, so they do not take the taps meant for the list
			// row.
			if(wikiApplication.sdkVersion <= Build.VERSION_CODES.CUPCAKE)
			{
				ViewGroup buttonParent = (ViewGroup)row.actionButton.getParent();
				if(buttonParent != null)
					buttonParent.removeView(row.actionButton);
				row.headlineView.setClickable(false);
				row.headlineView.setFocusable(false);
				row.thumbView.setClickable(false);
				row.thumbView.setFocusable(false);
				row.container.setClickable(false);
				row.container.setFocusable(false);
			}
			// The row's position is stored as a tag so it can be read back from the view.
			row.thumbView.setTag(Integer.valueOf(position));
			Resources resources = activity.getResources();
			Drawable layers[] = null;
			// On API 4 and up, the thumbnail is a LayerDrawable: layer 0 is the image, and for a
			// locked row layer 1 is the lock overlay drawn on top. A row is locked when ads are
			// not allowed and its position is at or past promptThreshold; with a threshold of 10,
			// rows 0 to 9 get one layer and row 10 gets two. On older APIs, layers stays null and
			// the image is set directly.
			if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
				if(!wikiApplication.isAdsAllowed() && position >= wikiApplication.promptThreshold)
				{
					layers = new Drawable[2];
					layers[1] = resources.getDrawable(DrawableIds.lockedOverlay);
				} else
				{
					layers = new Drawable[1];
				}
			if(story.thumbnail != null)
			{
				if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
				{
					layers[0] = BitmapDrawables.toDrawable(resources, story.thumbnail);
					// A locked row's bitmap is dimmed to alpha 75 of 255 under the overlay; the
					// placeholder and loading images are not dimmed.
					if(!wikiApplication.isAdsAllowed() && position >= wikiApplication.promptThreshold)
						layers[0].setAlpha(75);
				} else
				{
					row.thumbView.setImageBitmap(story.thumbnail);
				}
			} else
			if(story.thumbnailFailed)
			{
				// A failed load shows the placeholder. The next scroll stop clears thumbnailFailed
				// and thumbnailRequested, so a request can start again.
				if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
					layers[0] = resources.getDrawable(DrawableIds.placeholderImage);
				else
					row.thumbView.setImageResource(DrawableIds.placeholderImage);
			} else
			if(story.thumbnailUrl.contains("http://"))
			{
				if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
					layers[0] = resources.getDrawable(DrawableIds.loadingImage);
				else
					row.thumbView.setImageResource(DrawableIds.loadingImage);
				// While scrolling, only about one in ten rows starts its thumbnail request
				boolean tenth = System.currentTimeMillis() % 10L == 0L;
				// thumbnailRequested marks a request already in flight, so each row asks once until a scroll
				// stop resets it. No request starts while debugNoImages is on.
				if(!scrolling || tenth)
					if(!wikiApplication.debugNoImages)
						if(!story.thumbnailRequested)
						{
							story.thumbnailRequested = true;
							// The last argument, the item's created value, comes back from
							// getTimestamp in onDone and is how the result finds this item.
							HttpRequestThread.startRequest(this, activity, wikiApplication.serverUrl, "Command=ScaleImage&usecache=1&maxw=150&maxh=100&if=jpg&imgurl=" + UrlUtils.encode(story.thumbnailUrl), false, false, 30000, story.created);
						}
			} else
			if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
				layers[0] = resources.getDrawable(DrawableIds.defaultImage);
			else
				row.thumbView.setImageResource(DrawableIds.defaultImage);
			if(wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT)
			{
				// The layers are wrapped only after every branch has filled layer 0, so the image
				// and any overlay are set as one drawable.
				row.thumbView.setImageDrawable(new LayerDrawable(layers));
			}

			row.actionButton.setTag(Integer.valueOf(position));
			row.container.setTag(Integer.valueOf(position));
			row.headlineView.setText(story.headline);
			row.summaryView.setText(story.summary);
			// The format string's "XX" is replaced with the date formatted from published, e.g.
			// "March 5, 2012".
			row.publishedView.setText(activity.getString(StringIds.publishedOnFormat).replace("XX", UrlUtils.formatDate(story.published, "MMMMM d, yyyy")));
		}
		return view;
	}

	/**
	 * When scrolling stops, the position is saved and each visible item whose thumbnail failed has
	 * both flags cleared. The following notifyDataSetChanged then makes getView show the loading
	 * image and ask again. For example, with rows 3 to 8 visible, only those six are checked.
	 */
	public final void onScrollStateChanged(AbsListView listView, int scrollState)
	{
		switch(scrollState)
		{
		default:
			break;

		case SCROLL_STATE_IDLE:
			{
				scrolling = false;
				saveScrollState();
				int first = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				int position = first;
				PhotoSummary story = null;
				do
				{
					if(position > last)
						break;
					// Visible positions can go past the item count, and those are skipped.
					if(position < items.size())
					{
						story = items.get(position);
						if(story != null && story.thumbnailFailed)
						{
							story.thumbnailFailed = false;
							story.thumbnailRequested = false;
						}
					}
					position++;
				} while(true);
				notifyDataSetChanged();
				break;
			}

		// Touch scrolling and flinging count as scrolling, which thins out thumbnail requests in getView.
		case SCROLL_STATE_TOUCH_SCROLL:
			scrolling = true;
			break;

		case SCROLL_STATE_FLING:
			scrolling = true;
			break;
		}
	}

	public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * Public state for the owning screen: the items, the last sync and load times, window focus,
	 * and the first visible position and its pixel offset as saved by saveScrollState.
	 */
	public Vector<PhotoSummary> items;
	public long lastSyncTime;
	public long lastLoadTime;
	public boolean windowFocused;
	public int scrollPosition;
	public int scrollOffset;

	/**
	 * Drops the activity and the inflater; until attach is called, getView binds nothing.
	 */
	public final void release()
	{
		mActivityRef = null;
		inflater = null;
	}

	public final void attach(ListActivity activity)
	{
		mActivityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}

	public final void onDone(HttpRequestThread sender)
	{
		// Matches the result to its row by created; story stays null if no row has that value.
		long created = sender.getTimestamp();
		PhotoSummary story;
		// Find the item this request was started for
		if(items != null)
		{
			Iterator<PhotoSummary> localIterator = items.iterator();
			do
			{
				if(!localIterator.hasNext())
				{
					story = null;
					break;
				}
				story = localIterator.next();
			} while(story.created != created);
		} else
		{
			story = null;
		}
		int state = sender.getRequestState();
		byte imageData[] = sender.getData();
		// Without a response the state is forced to 2, so only a request that got data with state 4
		// reaches the decode branch.
		switch(sender.getStream() == null ? 2 : state)
		{
		// States 1 to 3 mark the item failed unless it already has a bitmap, so getView shows the
		// placeholder.
		case 1:
		case 2:
		case 3:
			if(story != null && story.thumbnail == null)
			{
				story.thumbnailFailed = true;
			}
			break;

		case 4:
			{
				// The decode below reads the reported content length, not the length of the array.
				int contentLength = sender.getContentLength();
				if(story == null){
					Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + created + " was null!");
					break;
				}
				if(story.thumbnail != null)
				{
					Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + created + ": mGalleryBitmap was not null! Ignoring data.");
					// Returns without notifyDataSetChanged, since the row already shows its
					// bitmap.
					return;
				}
				if(imageData == null)
				{
					story.thumbnail = null;
					story.thumbnailFailed = true;
					Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + story.title + " of size " + contentLength + " had null imageData.");
					break;
				}
				// Bodies over 80000 bytes or under 5 bytes are rejected and the row is
				// marked failed.
				if(contentLength > 80000){
					story.thumbnail = null;
					story.thumbnailFailed = true;
					Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + story.title + " of size " + contentLength + " is odd. Ignoring.");
					break;
				}
				if(contentLength < 5)
				{
					story.thumbnail = null;
					story.thumbnailFailed = true;
					Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + story.title + " of size " + contentLength + " is odd. Ignoring.");
					break;
				}
				// Throwable is caught, so an OutOfMemoryError from a large bitmap also just marks
				// the row failed.
				try {
				   story.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, contentLength, wikiApplication.bitmapOptions);
				} catch (Throwable e) {
					story.thumbnail = null;
					story.thumbnailFailed = true;
					Log.e("fanapp", "Image " + created + " threw " + e);
				}
				// decodeByteArray returns null for data it cannot decode, and that also counts as
				// a failure.
				if(story.thumbnail == null)
					story.thumbnailFailed = true;
				break;
			}

		default:
			break;
		}
		// Refreshes the rows so that getView shows the new bitmap or the placeholder.
		if(items != null)
			notifyDataSetChanged();
	}
public final void onProgress(HttpRequestThread sender, int progress){}
	/**
	 * Records the first visible position and the pixel top of its view, which is negative when
	 * that row is partly scrolled above the list's top; without a live activity, nothing changes.
	 */
	public final void saveScrollState()
	{
		if(mActivityRef == null)
			return;
		ListActivity activity = mActivityRef.get();
		if(activity == null)
			return;
		scrollPosition = activity.getListView().getFirstVisiblePosition();
		View view = activity.getListView().getChildAt(0);
		scrollOffset = view != null ? view.getTop() : 0;
	}

}
