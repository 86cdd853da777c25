/*
 * Feeds a ListActivity's list with chat rows built from a Vector of PreviewItem: sender name, a
 * time-ago line, the message text (or a placeholder for users found in IgnoreStore) and an avatar
 * image. Avatars are downloaded on demand with HttpRequestThread, with this adapter as the
 * listener. onDone finds the item by key, decodes the bytes into its thumbnail or marks it failed,
 * then calls notifyDataSetChanged so getView redraws. The per-item flags avatarRequested and
 * avatarFailed link getView, onDone and onScrollStateChanged: getView sets the first before
 * starting a request, and an idle scroll clears both on visible failed rows so they retry.
 */
package stein.picstitch.preview.videolist;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.PreviewItem;
import stein.picstitch.preview.db.IgnoreStore;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

// Chat Msg List Adapter
public final class ChatMsgListAdapter extends BaseAdapter
                    implements OnClickListener, OnScrollListener, HttpResultListener {
	
	/**
	 * Only read here and always 0, which matches the single view type reported by
	 * getViewTypeCount.
	 */
	private static int viewType = 0;
	
	public boolean pendingRefresh = false;
	
	public int mode = 0;
	
	public boolean dirty = false;	
	
	/**
	 * Set only when scrolling stops; savedTop is 0 when the list has no child views at that
	 * moment.
	 */
	public int savedPosition;
	public int savedTop;  // top offset of the first visible row
	
    // scroll states
    private boolean mScrolling = false;
    
	/**
	 * A weak reference does not keep the activity alive, so get() can return null once it is
	 * collected; onScrollStateChanged checks for that.
	 */
	private WeakReference<ListActivity> activityRef;
	private LayoutInflater inflater;
	
	public boolean selected = false;

	/**
	 * The list index is the row position, and each item's key serves both as the row id and as the
	 * tag that matches a download reply to its item.
	 */
	public Vector<PreviewItem> messages = new Vector<PreviewItem>();

	public ChatMsgListAdapter(ListActivity parent) {
		activityRef = new WeakReference<ListActivity>(parent);
		inflater = LayoutInflater.from(parent);
	}

	@Override
	public final int getCount() {
		return (messages == null) ? 0 : messages.size();
	}

	@Override
	public final Object getItem(int position) {
		if (messages != null) {
			// A position at or past the end gives null rather than an item.
			if (position < messages.size()) {
				return messages.get(position);
			}
		}
		return null;
	}

	@Override
	public final long getItemId(int position) {
		if (messages != null) {
			if (position < messages.size()) {
				// The key is the row id; positions past the end fall through to the fixed id -98.
				return messages.get(position).key;
			}
		}
		return -98;
	}

	@Override
	public final int getItemViewType(int position) {
		return viewType;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final ListActivity parentActivity = activityRef.get();
		if (messages != null) {
			TweetViewHolder viewHolder;
			// A recycled view is reused only if its tag is a TweetViewHolder; anything else is
			// replaced by a freshly inflated row whose child views are looked up once and cached
			// in a new holder.
			if (((view == null) ? null : view.getTag()) != null &&
					view.getTag().getClass() == TweetViewHolder.class) {
				viewHolder = (TweetViewHolder) view.getTag();
			} else {
				/* Inflate a new view */
				view = inflater.inflate(AttrIds.chatMessageLayout, null);
				viewHolder = new TweetViewHolder();
				viewHolder.avatarView = (ImageView) view.findViewById(ResourceIds.avatarViewId);				
				viewHolder.nameText = (TextView) view.findViewById(ResourceIds.titleViewId);
				// The holder fields are bound to these ids as given; ageText may come back null,
				// which is checked before use.
				viewHolder.ageText = (TextView) view.findViewById(ResourceIds.nameViewId);
				viewHolder.messageText = (TextView) view.findViewById(ResourceIds.dateViewId);

				view.setTag(viewHolder);
			}
			// For a position past the end, the view is returned without new content, so a recycled
			// row keeps what it showed before.
			if (messages.size() > position) {
				PreviewItem currentItem = messages.get(position);

				final android.content.res.Resources res = parentActivity.getResources();
				final String userName = currentItem.userName;
				// The SPANNABLE buffer type is needed so getText can be cast to Spannable to
				// colour the whole name.
				viewHolder.nameText.setText(userName, TextView.BufferType.SPANNABLE); 
				((Spannable)viewHolder.nameText.getText()).setSpan(new ForegroundColorSpan(Color.BLACK), 0, userName.length(), 0);		
				viewHolder.nameText.setTypeface(Typeface.DEFAULT_BOLD);									
				viewHolder.position = position;

				// Time elapsed since the item was modified
				final long currentTime = System.currentTimeMillis();
				// Age is now minus posted time minus the server offset, e.g. 100000 - 40000 - 0 =
				// 60000 ms; formatDuration then receives 61000, one second more.
				final long item_time = currentTime - currentItem.postedTime - wikiApplication.serverTimeOffset;
				 
				String elapsedTime = UrlUtils.formatDuration(item_time + 1000, 0);
				
				String elapsedText = parentActivity.getString(StringIds.timeAgoFormat);
				if (viewHolder.ageText != null) {
					
                           // Every "XX" in the localized format is replaced by the duration text,
                           // and the whole result is coloured red and bolded.
                           String ageText = elapsedText.replace("XX", elapsedTime);
                           viewHolder.ageText.setText(ageText, TextView.BufferType.SPANNABLE);
                           viewHolder.ageText.setTypeface(Typeface.DEFAULT_BOLD);
                           ((Spannable) viewHolder.ageText.getText()).setSpan(new ForegroundColorSpan(Color.RED), 0, ageText.length(), 0);
				}				
				
				// A non-null entry for the user name counts as ignored, and only the message text
				// is hidden; name, age and avatar still show.
				final boolean ignoredByRules = (IgnoreStore.getIgnoreItem(currentItem.userName) != null);
				if (ignoredByRules) {
					viewHolder.messageText.setText("<ignored>");
				} else {
					viewHolder.messageText.setText(currentItem.message);
				}
				android.graphics.Bitmap avatar;

				if (currentItem.thumbnail != null) {
					avatar = currentItem.thumbnail;
				} else if (currentItem.avatarFailed) {
					avatar = BitmapFactory.decodeResource(parentActivity.getResources(), DrawableIds.defaultAvatar);
				} else {
					if (currentItem.avatarUrl != null && currentItem.avatarUrl.length() > 0
							&& currentItem.avatarUrl.contains("http://")) {
						// HTTP get it.
						avatar = BitmapFactory.decodeResource(parentActivity.getResources(), DrawableIds.loadingAvatar);
						
						// If not selected and not scrolling, load it - else we'll end up switching back and forth
						boolean grabbingChatmsg = false;
						// When the clock's millisecond value ends in 0 (e.g. 1234560 but not
						// 1234561), a download may start even during a scroll.
						if (System.currentTimeMillis() % 10 == 0) {
							grabbingChatmsg = true;			
						}
						if ((!mScrolling || grabbingChatmsg)) {							
							if (!wikiApplication.debugNoImages) {
								// The avatarRequested flag marks a request in flight, so redrawing the
								// same row does not start a second download.
								if (!currentItem.avatarRequested) {
									currentItem.avatarRequested = true;
									// The item's key is passed as the request's last argument and
									// read back through getTimestamp in onDone.
									HttpRequestThread.startRequest(this, parentActivity, currentItem.avatarUrl, 
											"", false, true, 30000, currentItem.key);								
								}
							}
						}
					} else {
						avatar = BitmapFactory.decodeResource(parentActivity.getResources(), DrawableIds.emptyAvatar);
					}
				}


				viewHolder.avatarView.setImageBitmap(avatar);							

				// Both views carry the row position as an Integer tag.
				viewHolder.nameText.setTag(new Integer(position));				
				viewHolder.avatarView.setTag(new Integer(position));				
			}
		}

		return view;
	}

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
       // Touch scrolling and flinging set mScrolling, which holds back downloads in getView; only
       // the idle state clears it.
       switch (scrollState) {
           case OnScrollListener.SCROLL_STATE_IDLE: {
			    			    
				this.mScrolling = false;	
				
				// Remember our position so we can restore it when we return to the list.
				   if (activityRef != null) {
					   final ListActivity parentActivity = activityRef.get();
					   if (parentActivity != null) {
						   this.savedPosition = parentActivity.getListView().getFirstVisiblePosition();
						   
			                View v = parentActivity.getListView().getChildAt(0);
			                // If the first visible row is partly scrolled off, its top is
			                // negative, e.g. -30, so restoring both values brings back the exact
			                // pixel offset.
			                this.savedTop = (v == null) ? 0 : v.getTop();
					   }	       
				   }
				   			   
               // Let visible items whose image failed to load try again
		  	   final int startVisible = view.getFirstVisiblePosition();
		  	   final int endVisible = view.getLastVisiblePosition();

		  	   // The visible range is inclusive; clearing both flags lets the next getView show
		  	   // the loading image and request the avatar again.
		  	   for (int loadIndex = startVisible; loadIndex <= endVisible; loadIndex++) {

		  		   // Bounds check for scroll flings:
		  		   if (loadIndex < messages.size()) {
		  			   final PreviewItem currentItem = messages.get(loadIndex);
		  			   if (currentItem != null && currentItem.avatarFailed) {
		  				   currentItem.avatarFailed = false;		  			
		  				   currentItem.avatarRequested = false;
		  			   }
		  		   }
		  	   }									
               // Redrawing now, with mScrolling false, lets getView start the downloads that were
               // held back during the scroll.
               this.notifyDataSetChanged();	
               break;
           }
           case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
               this.mScrolling = true;	
               break;
           }
           case OnScrollListener.SCROLL_STATE_FLING: {
               this.mScrolling = true;
               break;
           }
       }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {		
	}

	@Override
	public final void onClick(View v) {
	}
	
    @Override
    public final void onText(String text) {
    	// Not used, for this case.
    }

    @Override
    public final void onDone(HttpRequestThread requestThread) {
    	final long currentReplyId = requestThread.getTimestamp();  /// For this case, key is the Chat Msg id
    	// The item may no longer be in the list, so a null result is handled in each branch below.
    	final PreviewItem message = PreviewItem.findByKey(messages, currentReplyId);
    	
    	
    	// Only state 4 leads to decoding; states 1 to 3 mark a failure, and any other state
    	// changes nothing.
    	int error = requestThread.getRequestState();    	
    	final byte[] imageData = requestThread.getData();
    	if (requestThread.getStream() == null) {
    		// Any request without a response is treated as state 2, so only a request that got
    		// data keeps its own state, and the decode branch for 4 runs only then.
    		error = 2;
    	}
    	
		switch (error) {
	    	case 1:
	    	case 2:
	    	case 3:
	    		// avatarRequested stays true after a failure, so the row shows the default image
	    		// until an idle scroll clears both flags.
	    		if (message != null && message.thumbnail == null) {
	    			// Don't reset the thumbnail if we have it.
	   				message.avatarFailed = true;
	   			}
	    		break;
	    			

	    	case 4: {
		    	// The content length is used both for the size check and as the number of bytes to
		    	// decode.
		    	final int bytesReceived = requestThread.getContentLength();
		    	if (message != null) {
					if (message.thumbnail == null) {
						if (imageData == null) {
			   				message.thumbnail = null;
			   				message.avatarFailed = true;
							Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + message.key
				    				+ " of size " + bytesReceived
				    				+ " had null imageData.");
			   				
			   				
						} else {
					    	// The accepted range is 5 to 80000 bytes inclusive; for example, 80001
					    	// or 4 bytes mark the avatar failed.
					    	if (bytesReceived > 80000 || bytesReceived < 5) {
					    		// Reject images that are too large or too small.
			   					message.thumbnail = null;
			   					message.avatarFailed = true;
			   					
						    	Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + message.key
					    				+ " of size " + bytesReceived
					    				+ " is odd. Ignoring.");
					    	} else {
					    		try {
									// Catching Throwable also covers errors such as
									// OutOfMemoryError from decoding; on success avatarRequested
									// stays true, so no second download starts.
									message.thumbnail = BitmapFactory.
									decodeByteArray(imageData, 0, 
						    				bytesReceived, wikiApplication.bitmapOptions);
								} catch (Throwable et) {
									message.thumbnail = null;
									message.avatarFailed = true;				
									Log.e("fanapp","Image " + currentReplyId + " threw " + et);			
								}
								// decodeByteArray returns null for data it cannot decode, without
								// throwing.
								if (message.thumbnail == null) {
									// Decoding failed: show the default image instead.
									message.avatarFailed = true;
								}
					    	}
						}	    		
					} else {
						// This should never happen now, because we don't request one if we have one!
						Log.e("fanapp","ChatMsgListAdapter.onHTTPRequestDone: for Chat Msg id " + currentReplyId +
								": mProfilePicBitmap was not null! Ignoring data.");
						
					}
		    	} else {
		    		Log.e("fanapp","onHTTPRequestDone() for msg  was null!");
		    	}
	    		}
    		break;
	    	
		default:
			// Ignore other states.
	    	break;
    	
    	}
		// The redraw shows either the new thumbnail or the default image for the failed item.
		if (messages != null) {
            this.notifyDataSetChanged();
		}
	}
    
    @Override
    public final void onProgress(HttpRequestThread requestThread, int state) {
    	// Not used.
	}	    		    
    
}
