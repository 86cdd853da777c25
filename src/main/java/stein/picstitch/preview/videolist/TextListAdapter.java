/*
 * Lists plain strings as rows for a ListActivity, reusing row views through a ViewHolder tag and
 * tracking the scroll state the list reports. The activity is held weakly and the inflater is
 * taken from it. detach clears both and attach sets them again, so new rows can only be inflated
 * while the adapter is attached. When scrolling stops, saveScrollPosition stores the first visible
 * row and its pixel offset in public fields.
 */
package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

/**
 * Adapter showing one text row per string, with a button that is removed at API level 3 or below.
 */
public final class TextListAdapter extends BaseAdapter implements OnScrollListener {
	public Vector<String> items;
	public boolean windowFocused;
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;
	public int firstVisiblePosition;
	public int firstVisibleTop;
	public boolean isScrolling;
	private static int viewType = 0;

	public TextListAdapter(final ListActivity activity){
		items = new Vector<String>();
		windowFocused = false;
		isScrolling = false;
		activityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}

	public final int getCount(){
		if (items == null) return 0;
		return items.size();
	}

	public final long getItemId(final int position){
		// Returns -98 for a missing list or a position past the end; otherwise the id comes from
		// UrlUtils.stableId of the row's string.
		if (items == null || position >= items.size()) return -98;
		return UrlUtils.stableId(items.get(position));
	}

	public final int getViewTypeCount() {
		return 1;
	}

	public final int getItemViewType(final int position){ 
		return viewType;
	}

	public final Object getItem(final int position){
		if (items == null || position >= items.size()) return null;
		return items.get(position);
	}

	final public View getView(final int position, final View convertView, final ViewGroup parent) {

		if (items == null) return convertView;

		ViewHolder holder;
		final Object o = (convertView == null) ? null : convertView.getTag();
		View view = convertView;
		// Only a tag whose class is exactly ViewHolder is reused. Any other convertView, or none,
		// is replaced by a newly inflated row with a new holder stored as its tag.
		if (o != null && o.getClass() == ViewHolder.class) holder = (ViewHolder)convertView.getTag();
		else {
			view = inflater.inflate(AttrIds.textRow, null);
			holder = new ViewHolder();
			holder.label = (TextView)view.findViewById(ResourceIds.title);
			holder.button = (Button)view.findViewById(ResourceIds.button);
			view.setTag(holder);
		}

		// A position past the end of items returns the row without filling it.
		if (items.size() <= position) return view;
		String text = items.get(position);
		holder.label.setText(text);
		holder.label.setTag(text);
		// At API level 3 or below the button is taken out of its parent and the label is made
		// neither clickable nor focusable. On newer levels the button instead carries the row's
		// text as its tag, as the label does.
		if (wikiApplication.sdkVersion <= Build.VERSION_CODES.CUPCAKE) {
			ViewGroup vg = (ViewGroup)holder.button.getParent();
			if (vg != null) vg.removeView(holder.button);
			holder.label.setClickable(false);
			holder.label.setFocusable(false);
		}
		else holder.button.setTag(text);

		return view;
	}

	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}

	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Touch scrolling and flinging set isScrolling; only the idle state clears it and records
		// the scroll position.
		switch(scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE: {
			isScrolling = false;
			saveScrollPosition();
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
	
	public final void saveScrollPosition() {
		int i, top;
		if (activityRef == null) return;
		final ListActivity activity = activityRef.get();
		if (activity == null) return;
		i = activity.getListView().getFirstVisiblePosition();
		final View v = activity.getListView().getChildAt(0);
		// With no child rows the offset is 0; otherwise it is the first child's top in pixels,
		// which is negative when that row is partly scrolled off.
		if (v == null) top = 0;
		else top = v.getTop();
		firstVisiblePosition = i;
		firstVisibleTop = top;
	}
	
}
