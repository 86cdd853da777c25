package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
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

/**
 * List adapter for PhotoSummary rows that also listens for scroll state and for HTTP thumbnail
 * results. A row's item id is its created value, which is also the timestamp passed to each
 * thumbnail request so onDone can find the row again.
 */
public final class VideoListAdapter2 extends BaseAdapter implements android.widget.AbsListView.OnScrollListener, HttpResultListener
{

	public final void onText(String s)
	{
		
	}
	/**
	 * Held weakly so the adapter does not keep a finished activity alive; getView and
	 * saveScrollState return early once it is cleared.
	 */
	private WeakReference<ListActivity> mActivityRef;

	public VideoListAdapter2(ListActivity activity)
	{
		lastSyncTime = 0L;
		items = new Vector<PhotoSummary>();
		lastLoadTime = 0L;
		pendingUpdate = false;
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
	private static int viewType = 0;
	public final int getViewTypeCount()
	{
		return 1;
	}

	public final int getItemViewType(int i)
	{
		return viewType;
	}

	public final long getItemId(int i)
	{
		// With no list the id is -98; otherwise it is the item's created value, so ids are only
		// distinct if created values are.
		if(items == null)
			return -98L;
		else
			return items.get(i).created;
	}


	public final Object getItem(int i)
	{
		// Out-of-range positions give null instead of throwing.
		if(items == null || i >= items.size())
			return null;
		else
			return items.get(i);
	}

	private LayoutInflater inflater;
	private boolean scrolling;
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		if(items == null)
			return view;
		if(mActivityRef == null)
			return view;
		ListActivity listactivity = mActivityRef.get();
		if(listactivity == null)
			return view;
		System.currentTimeMillis();
		ArticleRowHolder articlerowholder;
		Object obj = (view ==  null) ? null : view.getTag();
		// Recycled views whose tag is not an ArticleRowHolder are inflated anew rather than cast.
		if(obj == null || obj.getClass() != ArticleRowHolder.class)
		{
			view = inflater.inflate(AttrIds.articleRowLayout, null);
			articlerowholder = new ArticleRowHolder();
			articlerowholder.thumbView = (ImageView)view.findViewById(ResourceIds.thumbViewId);
			articlerowholder.actionButton = (Button)view.findViewById(ResourceIds.actionButtonId);
			articlerowholder.container = (LinearLayout)view.findViewById(ResourceIds.containerId);
			articlerowholder.headlineView = (TextView)view.findViewById(ResourceIds.dateViewId);
			articlerowholder.summaryView = (TextView)view.findViewById(ResourceIds.titleViewId);
			articlerowholder.publishedView = (TextView)view.findViewById(ResourceIds.subtitleViewId);
			view.setTag(articlerowholder);
		} else
		{
			articlerowholder = (ArticleRowHolder)view.getTag();
		}
		if(items.size() > i)
		{
			PhotoSummary photosummary = items.get(i);
			// At API level 3 or below the action button is removed and the other row parts stop
			// taking clicks and focus.
			if(wikiApplication.sdkVersion <= 3)
			{
				ViewGroup viewgroup1 = (ViewGroup)articlerowholder.actionButton.getParent();
				if(viewgroup1 != null)
					viewgroup1.removeView(articlerowholder.actionButton);
				articlerowholder.headlineView.setClickable(false);
				articlerowholder.headlineView.setFocusable(false);
				articlerowholder.thumbView.setClickable(false);
				articlerowholder.thumbView.setFocusable(false);
				articlerowholder.container.setClickable(false);
				articlerowholder.container.setFocusable(false);
			}
			articlerowholder.thumbView.setTag(Integer.valueOf(i));
			Resources resources = listactivity.getResources();
			Drawable adrawable[] = null;
			// From API level 4 the thumbnail is built as a LayerDrawable. Past promptThreshold,
			// when ads are not allowed, a second layer adds the locked overlay and the image is
			// dimmed to alpha 75 of 255.
			if(wikiApplication.sdkVersion >= 4)
				if(!wikiApplication.isAdsAllowed() && i >= wikiApplication.promptThreshold)
				{
					adrawable = new Drawable[2];
					adrawable[1] = resources.getDrawable(DrawableIds.lockedOverlay);
				} else
				{
					adrawable = new Drawable[1];
				}
			if(photosummary.thumbnail != null)
			{
				if(wikiApplication.sdkVersion >= 4)
				{
					adrawable[0] = BitmapDrawables.toDrawable(resources, photosummary.thumbnail);
					if(!wikiApplication.isAdsAllowed() && i >= wikiApplication.promptThreshold)
						adrawable[0].setAlpha(75);
				} else
				{
					articlerowholder.thumbView.setImageBitmap(photosummary.thumbnail);
				}
			} else
			if(photosummary.thumbnailFailed)
			{
				if(wikiApplication.sdkVersion >= 4)
					adrawable[0] = resources.getDrawable(DrawableIds.placeholderImage);
				else
					articlerowholder.thumbView.setImageResource(DrawableIds.placeholderImage);
			} else
			if(photosummary.thumbnailUrl.contains("http://"))
			{
				if(wikiApplication.sdkVersion >= 4)
					adrawable[0] = resources.getDrawable(DrawableIds.loadingImage);
				else
					articlerowholder.thumbView.setImageResource(DrawableIds.loadingImage);
				// While scrolling, only about one in ten rows starts its thumbnail request
				boolean showMe = System.currentTimeMillis() % 10L == 0L;
				// hidden marks a request already in flight, so each row asks once until a scroll
				// stop resets it. No request starts while debugNoImages is on.
				if(!scrolling || showMe)
					if(!wikiApplication.debugNoImages)
						if(!photosummary.thumbnailRequested)
						{
							photosummary.thumbnailRequested = true;
							// The request asks for a JPEG scaled to at most 150x100, times out
							// after 30000 ms, and carries created as its timestamp.
							HttpRequestThread.startRequest(this, listactivity, wikiApplication.serverUrl, "Command=ScaleImage&usecache=1&maxw=150&maxh=100&if=jpg&imgurl=" + UrlUtils.encode(photosummary.thumbnailUrl), false, false, 30000, photosummary.created);
						}
			} else
			if(wikiApplication.sdkVersion >= 4)
				adrawable[0] = resources.getDrawable(DrawableIds.defaultImage);
			else
				articlerowholder.thumbView.setImageResource(DrawableIds.defaultImage);
			if(wikiApplication.sdkVersion >= 4)
			{
				LayerDrawable loadingimagedrawable = new LayerDrawable(adrawable);
				articlerowholder.thumbView.setImageDrawable(loadingimagedrawable);
			}

			articlerowholder.actionButton.setTag(Integer.valueOf(i));
			articlerowholder.container.setTag(Integer.valueOf(i));
			articlerowholder.headlineView.setText(photosummary.headline);
			String s = photosummary.summary;
			articlerowholder.summaryView.setText(s);
			String s1 = listactivity.getString(StringIds.publishedOnFormat);
			// The format string's "XX" is replaced with the date formatted from size, e.g. "March
			// 5, 2012".
			String s2 = s1.replace("XX", UrlUtils.formatDate(photosummary.published, "MMMMM d, yyyy"));
			articlerowholder.publishedView.setText(s2);
		}
		return view;
	}

	public final void onScrollStateChanged(AbsListView abslistview, int i)
	{
		switch(i)
		{
		default:
			break;

		// Scroll came to rest: save the position, then clear the failed and in-flight marks on
		// visible rows so their thumbnails are requested again on the next bind.
		case 0:
			{
				scrolling = false;
				saveScrollState();
				int j = abslistview.getFirstVisiblePosition();
				int k = abslistview.getLastVisiblePosition();
				int l = j;
				PhotoSummary obj = null;
				do
				{
					if(l > k)
						break;
					if(l < items.size())
					{
						obj = items.get(l);
						if(obj != null && obj.thumbnailFailed)
						{
							obj.thumbnailFailed = false;
							obj.thumbnailRequested = false;
						}
					}
					l++;
				} while(true);
				notifyDataSetChanged();
				break;
			}

		// States 1 and 2 count as scrolling, which thins out thumbnail requests in getView.
		case 1:
			scrolling = true;
			break;

		case 2:
			scrolling = true;
			break;
		}
	}

	public final void onScroll(AbsListView abslistview, int i, int j, int k)
	{
	}

	public Vector<PhotoSummary> items;
	public long lastSyncTime;
	public long lastLoadTime;
	public boolean pendingUpdate;
	public int scrollPosition;
	public int scrollOffset;

	/**
	 * Drops the activity and inflater; getView then returns the given view unchanged until attach
	 * is called.
	 */
	public final void release()
	{
		mActivityRef = null;
		inflater = null;
	}

	public final void attach(ListActivity listactivity)
	{
		mActivityRef = new WeakReference<ListActivity>(listactivity);
		inflater = LayoutInflater.from(listactivity);
	}

	public final void onDone(HttpRequestThread httprequestthread)
	{
		// Matches the result to its row by created; obj stays null if no row has that value.
		long l = httprequestthread.getTimestamp();
		Vector<PhotoSummary> vector = items;
		PhotoSummary obj;
		// Find the item this request was started for
		if(vector != null)
		{
			Iterator<PhotoSummary> localIterator = vector.iterator();
			do
			{
				if(!localIterator.hasNext())
				{
					obj = null;
					break;
				}
				obj = localIterator.next();
			} while(obj.created != l);
		} else
		{
			obj = null;
		}
		int k;
		int i = httprequestthread.getRequestState();
		byte abyte1[] = httprequestthread.getData();
		// Without a response the state is forced to 2, so only a request that got data with state 4
		// reaches the decode branch.
		if(httprequestthread.getStream() == null)
			k = 2;
		else
			k = i;
		switch(k)
		{
		// These states mark a row with no thumbnail as failed, so it shows the placeholder.
		case 1:
		case 2:
		case 3:
			if(obj != null && obj.thumbnail == null)
			{
				obj.thumbnailFailed = true;
			}
			break;

		case 4:
			{
				int i1 = httprequestthread.getContentLength();
				if(obj == null){
					Log.e("fanapp", (new StringBuilder()).append("onHTTPRequestDone() for NewsArticleLink id ").append(l).append(" was null!").toString());
					break;
				}
				// Returns without notifying, since the row already has an image.
				if(obj.thumbnail != null)
				{
					Log.e("fanapp", (new StringBuilder()).append("onHTTPRequestDone() for NewsArticleLink id ").append(l).append(": mGalleryBitmap was not null! Ignoring data.").toString());
					return;
				}
				if(abyte1 == null)
				{
					obj.thumbnail = null;
					obj.thumbnailFailed = true;
					Log.w("fanapp", (new StringBuilder()).append("YouTubeListAdapter.onHTTPRequestDone: Video ").append(obj.title).append(" of size ").append(i1).append(" had null imageData.").toString());
					break;
				}
				// Bodies over 80000 bytes (0x13880) or under 5 bytes are rejected and the row is
				// marked failed.
				if((long)i1 > 0x13880L){
					obj.thumbnail = null;
					obj.thumbnailFailed = true;
					Log.w("fanapp", (new StringBuilder()).append("YouTubeListAdapter.onHTTPRequestDone: Video ").append(obj.title).append(" of size ").append(i1).append(" is odd. Ignoring.").toString());
					break;
				}
				if((long)i1 < 5L)
				{
					obj.thumbnail = null;
					obj.thumbnailFailed = true;
					Log.w("fanapp", (new StringBuilder()).append("YouTubeListAdapter.onHTTPRequestDone: Video ").append(obj.title).append(" of size ").append(i1).append(" is odd. Ignoring.").toString());
					break;
				}
				try {
				   obj.thumbnail = BitmapFactory.decodeByteArray(abyte1, 0, i1, wikiApplication.bitmapOptions);
				} catch (Throwable e) {
					obj.thumbnail = null;
					obj.thumbnailFailed = true;
					Log.e("fanapp", "Image " + l + " threw " + e);
				}
				// decodeByteArray may also return null for data it cannot read.
				if(obj.thumbnail == null)
					obj.thumbnailFailed = true;
				break;
			}

		default:
			break;
		}
		if(items != null)
			notifyDataSetChanged();
	}
public final void onProgress(HttpRequestThread httprequestthread, int i){}
	/**
	 * Records the first visible position and the top pixel offset of its view, or 0 when the list
	 * has no children.
	 */
	public final void saveScrollState()
	{
		if(mActivityRef == null)
			return;
		ListActivity listactivity = mActivityRef.get();
		if(listactivity == null)
			return;
		scrollPosition = listactivity.getListView().getFirstVisiblePosition();
		View view = listactivity.getListView().getChildAt(0);
		scrollOffset = view != null ? view.getTop() : 0;
	}

}
