/*
 * Turns a vector of SearchHighlighter tweets into list rows and loads each tweet's avatar over
 * HTTP, acting as the listener for those requests. getView binds a row and may start one request
 * per tweet, which it marks with avatarRequested. onDone finds that tweet, stores the decoded
 * bitmap or a failure flag, and calls notifyDataSetChanged so getView redraws the row. While the
 * list scrolls, requests are throttled; on idle the scroll position is saved and failed avatars on
 * screen are cleared so they can be fetched again.
 */
package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.activity.wiki_TwitterTweets;
import stein.picstitch.preview.billing.BillingManager;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.SearchHighlighter;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

public final class TwitterListAdapter extends BaseAdapter implements OnScrollListener, HttpResultListener {
	public Vector<SearchHighlighter> tweets;
	public boolean windowFocused;
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;
	public int firstVisiblePosition;
	public int firstVisibleTop;
	public long lastLoadTime;
	public long lastTweetId;
	public boolean isScrolling;
	private static int tweetViewType = 0;
	private static int moreViewType = 1;

	public TwitterListAdapter(final ListActivity activity){
		tweets = new Vector<SearchHighlighter>();
		windowFocused = false;
		isScrolling = false;
		activityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Trial limiting applies only when ads are not allowed and there are more tweets than
	 * promptThreshold. For example, with a threshold of 20 and 25 tweets, getCount returns 21:
	 * positions 0 to 19 are tweets, and position 20 is the "more" row, whose id is
	 * BillingManager.NO_REQUEST_ID.
	 */
	private boolean isTrialLimited(){
		return (!wikiApplication.isAdsAllowed() && tweets != null && (tweets.size() > wikiApplication.promptThreshold)); 
	}

	public final int getCount(){
		if (tweets == null) return 0;
		if (!isTrialLimited()) return tweets.size();
		else return (wikiApplication.promptThreshold + 1);
	}

	public final long getItemId(final int position){
		if (tweets == null) return -98;
		if (!isTrialLimited()) return tweets.get(position).key;
		if (position >= wikiApplication.promptThreshold) return BillingManager.NO_REQUEST_ID;
		return tweets.get(position).key;
	}

	public final int getItemViewType(final int position){ 
		if (tweets == null) return tweetViewType;
		if (!isTrialLimited()) return tweetViewType;
		if (position >= wikiApplication.promptThreshold) return moreViewType;
		return tweetViewType; 
	}

	public final Object getItem(final int position){
		if (tweets == null || position >= tweets.size()) return null;
		return tweets.get(position);
	}

	final public View getView(final int position, final View convertView, final ViewGroup parent) {
		
		// The "more" row shows moreItemsNotice with XX replaced by the full tweet count, here 25
		// rather than 20. It reuses a convertView only if its tag is exactly a TitleHolder.
		if (getItemViewType(position) == moreViewType) {
			if (tweets == null || activityRef == null) return convertView;
			final ListActivity activity = activityRef.get();
			if (activity == null) return convertView;
			TitleHolder holder;
			String text;
			final Object o = (convertView == null) ? null : convertView.getTag();
			View view = convertView;
			text = activity.getString(StringIds.moreItemsNotice).replace("XX", Integer.toString(tweets.size()));
			if (o != null && o.getClass() == TitleHolder.class) holder = (TitleHolder)o; 
			else { holder = new TitleHolder(); view = inflater.inflate(AttrIds.moreRow, null); holder.label = (TextView)view.findViewById(ResourceIds.moreLabel); holder.label.setText(text); view.setTag(holder); }
			holder.label.setText(text);
			return view;
		}
		if (tweets == null || activityRef == null) return convertView;
		final ListActivity activity = activityRef.get();
		if (activity == null) return convertView;
		final long now = System.currentTimeMillis();

		ListRowHolder holder;
		final Object o = (convertView == null) ? null : convertView.getTag();
		View view = convertView;
		// Reuses convertView only when its tag is exactly a ListRowHolder; otherwise a tweet row
		// is inflated and its four child views are cached in a new holder.
		if (o != null && o.getClass() == ListRowHolder.class) holder = (ListRowHolder)convertView.getTag();
		else {
			view = inflater.inflate(AttrIds.tweetRow, null);

			holder = new ListRowHolder();
			holder.avatarView = (ImageView)view.findViewById(ResourceIds.thumbnail);
			holder.textView = (TextView)view.findViewById(ResourceIds.title);
			holder.authorView = (TextView)view.findViewById(ResourceIds.author);
			holder.ageView = (TextView)view.findViewById(ResourceIds.duration);
			view.setTag(holder);
		}

		if (tweets.size() <= position) return view;
		final SearchHighlighter tweet = tweets.get(position);
		
		if (tweet.avatar != null) holder.avatarView.setImageBitmap(tweet.avatar);
		else if (tweet.avatarFailed) holder.avatarView.setImageResource(DrawableIds.errorIcon);
		else { 
			if (tweet.avatarUrl.contains("http://")) {
				holder.avatarView.setImageBitmap(null);
				// while scrolling, only about one call in ten starts a download
				boolean load = !isScrolling || ((System.currentTimeMillis() % 10) == 0);
				// The avatarRequested flag marks a request as started, so each tweet is fetched at most
				// once until the idle scroll handler resets it.
				if (load && !wikiApplication.debugNoImages && !tweet.avatarRequested) {
					tweet.avatarRequested = true;
					HttpRequestThread.startRequest(this, activity, tweet.avatarUrl, "", false, true, 30 * 1000, tweet.key);
				}
			}
			else {
				holder.avatarView.setImageResource(DrawableIds.defaultIcon);
			}
		}
		if (wikiApplication.sdkVersion <= Build.VERSION_CODES.CUPCAKE) holder.textView.setText(tweet.text);
		else {
			holder.textView.setText(tweet.text, TextView.BufferType.SPANNABLE);	
			final Spannable s = (Spannable)holder.textView.getText();
			if (tweet.linkUrl != null && tweet.linkUrl.contains("http://")) {
				int i = tweet.text.indexOf(tweet.linkUrl);
				if (i != -1) s.setSpan(new ForegroundColorSpan(0xFF0084B4), i, i + tweet.linkUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			SearchHighlighter.highlightMatches(s, tweet, ((wiki_TwitterTweets)activity).query);
		}	
		holder.authorView.setText(tweet.author);
		// Age is corrected by the server time offset and compared with 30 days (2,592,000,000 ms).
		// A tweet 2 days old shows timeAgo with a formatted duration, while one 40 days old shows
		// postedOn with a full month name, day and year.
		long age = now - wikiApplication.serverTimeOffset - tweet.postedTime;
		if (age < (30 * 24 * 60 * 60 * 1000L)) {
			final String ageString = UrlUtils.formatDuration(age, wikiApplication.languageId);
			holder.ageView.setText(activity.getString(StringIds.timeAgo).replace("XX", ageString));
		}
		else {
			final String ageString = UrlUtils.formatDate(tweet.postedTime, "MMMMM d, yyyy");
			holder.ageView.setText(activity.getString(StringIds.postedOn).replace("XX", ageString));
		}
		return view;
	}

	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE: {
			isScrolling = false;
			saveScrollPosition();
			// Only visible rows inside the list are checked, and only failed ones are reset. For
			// example, with rows 3 to 8 visible and 6 tweets, rows 3 to 5 are checked. The final
			// notifyDataSetChanged rebinds them so getView can request them again.
			int i = view.getFirstVisiblePosition();
			int limit = view.getLastVisiblePosition();
			while (i <= limit) {
				if (i < tweets.size()) {
					SearchHighlighter li = tweets.get(i);
					if (li != null && li.avatarFailed) { li.avatarFailed = false; li.avatarRequested = false; }
				}
				++i;
			}
			notifyDataSetChanged();
			break; }
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: isScrolling = true; break;
	    case OnScrollListener.SCROLL_STATE_FLING: isScrolling = true; break;
		}
		return;
	}

	public final void detach(){
		activityRef = null;
		inflater = null;
	}

	public final void attach(final ListActivity a){
		activityRef = new WeakReference<ListActivity>(a);
		inflater = LayoutInflater.from(a);
	}
	
	public final void onProgress(HttpRequestThread t, int progress) { }
    public final void onText(String s) { }
    public final void onDone(HttpRequestThread t) {
    	// The finished request is matched to a tweet whose key equals the request's timestamp;
    	// getView passes the tweet key as the last startRequest argument. v stays null if nothing
    	// matches.
    	final long timestamp = t.getTimestamp();
    	SearchHighlighter v = null;
    	if (tweets != null) {
        	for (SearchHighlighter x : tweets) {
        		if (x.key == timestamp) {
        			v = x;
        			break;
        		}
        	}
    	}
    	int result = t.getRequestState(); 
    	// A request without a response is treated as state 2, which like 1 and 3 marks a tweet
    	// without a bitmap as failed; only state 4 with a response reaches the decode branch.
    	if (t.getStream() == null) result = 2;
    	final byte[] buffer = t.getData();
    	// States outside 1 to 4 change no tweet and only lead to the redraw below.
    	switch (result) {
    	case 1: case 2: case 3:
    		if (v != null && v.avatar == null) v.avatarFailed = true; // show error icon next
    		break;
    	case 4: 
    		final int length = t.getContentLength();
    		if (v != null) {
    			// A tweet that already has a bitmap keeps it, and the method returns early without
    			// notifyDataSetChanged.
    			if (v.avatar != null) { Log.e("fanapp", "onHTTPRequestDone() for WikiTweet id " + timestamp + ": mGalleryBitmap was not null! Ignoring data."); return; }
    			else if (buffer == null) { v.avatar = null; v.avatarFailed = true; Log.e("fanapp", "TwitterListAdapter.onHTTPRequestDone: Tweet " + v.text + " of size " + length + " had null imageData."); }
    			else if (length > 120000 || length < 5) { Log.e("fanapp", "TwitterListAdapter.onHTTPRequestDone: Tweet " + v.text + " of size " + length + " is odd. Ignoring."); v.avatar = null; v.avatarFailed = true; }
    			else { 
    				// Data reaching the decoder has a content length from 5 to 120000 bytes; a
    				// 150000-byte reply, for example, is logged and marked failed. The content
    				// length, not the buffer size, bounds the decode. Any Throwable, out-of-memory
    				// errors included, marks the avatar failed.
    				try { v.avatar = BitmapFactory.decodeByteArray(buffer, 0, length, wikiApplication.bitmapOptions); }
    				catch (Throwable t2) { v.avatar = null; v.avatarFailed = true; Log.e("fanapp", "Image " + timestamp + " threw " + t2); }
    				// A decoder that returns null without throwing also leaves the tweet failed,
    				// so the error icon shows until the next idle reset.
    				if (v.avatar == null) { v.avatarFailed = true; }
    			}
    		}
    		else { Log.e("fanapp", "onHTTPRequestDone() for WikiTweet id " + timestamp + " was null!"); }
    		break;
    	}
    	if (tweets != null) notifyDataSetChanged();
    }
    
	/**
	 * Stores the first visible position and its child's top offset, or 0 when there are no
	 * children. It does nothing when detached or after the activity has been collected.
	 */
	public final void saveScrollPosition() {
		int i, top;
		if (activityRef == null) return;
		final ListActivity activity = activityRef.get();
		if (activity == null) return;
		i = activity.getListView().getFirstVisiblePosition();
		final View v = activity.getListView().getChildAt(0);
		if (v == null) top = 0;
		else top = v.getTop();
		firstVisiblePosition = i;
		firstVisibleTop = top;
	}
}
