/*
 * Binds a vector of PhotoDetails to photo-card rows in a ListActivity and loads each row's
 * thumbnail over HTTP. getView reuses or inflates a row, fills its text and, when no thumbnail is
 * present, shows a placeholder and starts a request keyed by the item's created value. onDone uses
 * that key to find the item, then decodes the bytes or marks the item failed, and refreshes the
 * list. Scroll callbacks throttle new requests while the list moves and let failed visible items
 * retry once it stops. The activity is held weakly and can be swapped with detach and attach.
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
import java.util.Vector;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ViewIds;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.PhotoDetails;
import stein.picstitch.preview.util.BitmapDrawables;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

public final class VideoListAdapter extends BaseAdapter
        implements AbsListView.OnScrollListener, HttpResultListener {

    /**
     * The single view type getItemViewType reports for every position; it must stay below
     * getViewTypeCount, which returns 1.
     */
    private static int viewType = 0;
    private static int otherViewType = 1;
    /**
     * Recorded by saveScrollState: the first visible position and, in the next field, the top
     * pixel offset of that row.
     */
    public int firstVisibleIndex;
    public int scrollOffset;
    /**
     * Every method checks this for null, and a null vector makes getCount return 0.
     */
    public Vector<PhotoDetails> items;

    public long lastSeenId;
    public long lastUpdateTime;

    public boolean windowFocused;
    /**
     * True from a touch or fling scroll until the next idle state; getView then throttles
     * thumbnail requests.
     */
    private boolean scrolling;
    /**
     * Weak, so the adapter does not keep the activity reachable; it is null after detach, and
     * getView and saveScrollState stop early in both cases.
     */
    private WeakReference<ListActivity> activityRef;
    private LayoutInflater inflater;

    /**
     * Starts with an empty item vector and not scrolling.
     */
    public VideoListAdapter(ListActivity activity) {
        items = new Vector<PhotoDetails>();
        windowFocused = false;
        scrolling = false;
        activityRef = new WeakReference<ListActivity>(activity);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Ignored; only completed requests change any item.
     */
    @Override
    public final void onText(String a) {
    }

    /**
     * Finds the item by linear scan, comparing the request's timestamp with each created value
     * (the key getView passes to startRequest). The first match wins, so if created values repeat,
     * only the first item gets the image.
     */
    @Override
    public final void onDone(HttpRequestThread sender) {
        long created = sender.getTimestamp();

        PhotoDetails video = null;
        if (items != null) {
            for (PhotoDetails pd : items) {
                if (pd.created == created) {
                    video = pd;
                    break;
                }
            }
        }
        // States other than 1 to 4 match no case, so the item is left unchanged and only the
        // refresh runs.
        int state = sender.getRequestState();
        byte[] imageData = sender.getData();

        // A request with no response is treated like states 1 to 3, so only a request with data in
        // state 4 reaches the decode path.
        switch (sender.getStream() == null ? 2 : state) {
            case 1:
            case 2:
            case 3:
                // Marking thumbnailFailed stops getView from requesting the image again until a scroll
                // stop clears it.
                if (video != null && video.thumbnail == null) {
                    video.thumbnailFailed = true;
                }
                break;

            case 4: {
                // The image is decoded only when this length is between 5 and 80000 bytes. For
                // example, a length of 120000 takes the last branch and marks the item failed.
                int contentLength = sender.getContentLength();
                if (video != null) {
                    if (video.thumbnail == null) {
                        if (imageData == null) {
                            video.thumbnail = null;
                            video.thumbnailFailed = true;
                            Log.w("fanapp",
                                    "YouTubeListAdapter.onHTTPRequestDone: Video " + video.title + " of size " + contentLength + " had null imageData.");
                        } else if (contentLength <= 80000 && contentLength >= 5) {
                            try {
                                // Decodes contentLength bytes rather than the whole array.
                                video.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, contentLength, wikiApplication.bitmapOptions);
                            } catch (Throwable t) {
                                video.thumbnail = null;
                                video.thumbnailFailed = true;
                                Log.e("fanapp", "Image " + created + " threw " + t);
                            }
                            // decodeByteArray returns null for data it cannot decode, which also
                            // counts as a failure.
                            if (video.thumbnail == null) {
                                video.thumbnailFailed = true;
                            }
                        } else {
                            video.thumbnail = null;
                            video.thumbnailFailed = true;
                            Log.w("fanapp",
                                    "YouTubeListAdapter.onHTTPRequestDone: Video " + video.title + " of size " + contentLength + " is odd. Ignoring.");
                        }
                    } else {
                        Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + created + ": mGalleryBitmap was not null! Ignoring data.");
                        // Returning here skips notifyDataSetChanged, since the existing thumbnail
                        // is kept and nothing changed.
                        return;
                    }
                } else {
                    Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + created + " was null!");
                }
                break;
            }
        }
        if (items != null) {
            // Rebinds visible rows so the new thumbnail or the failed image appears.
            notifyDataSetChanged();
        }
    }

    /**
     * Ignored; progress is not shown.
     */
    @Override
    public final void onProgress(HttpRequestThread a, int b) {
    }

    @Override
    public final int getCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public final Object getItem(int position) {
        // Positions at or past the end yield null rather than an exception.
        return (items == null || position >= items.size() ? null : items.get(position));
    }

    @Override
    public final long getItemId(int position) {
        // Uses created as the item id, the same value that keys thumbnail responses; -98 when
        // there are no items.
        return (items == null ? -98L : items.get(position).created);
    }

    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }

    /**
     * While detached or after the activity is gone, this returns the recycled view untouched.
     * Otherwise it ensures the row has an ArticleCardHolder tag and then binds the item at this
     * position.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (items == null) {
            return view;
        }
        if (activityRef == null) {
            return view;
        }
        ListActivity activity = activityRef.get();
        if (activity == null) {
            return view;
        }

        ArticleCardHolder row;
        // The tag's class must be exactly ArticleCardHolder, so a view tagged with any other
        // class, subclasses included, is replaced by a fresh inflation.
        if ((view != null) && (view.getTag() != null) && (view.getTag().getClass() == ArticleCardHolder.class)) {
            row = (ArticleCardHolder) view.getTag();
        } else {
            view = inflater.inflate(LayoutIds.photocard, null);
            row = new ArticleCardHolder();
            row.imageView = (ImageView) view.findViewById(ViewIds.EXIFimage);
            row.actionButton = (Button) view.findViewById(ViewIds.YTPlay);
            row.container = (LinearLayout) view.findViewById(ViewIds.normaloverlay);
            row.titleView = (TextView) view.findViewById(ViewIds.EXIFtime);
            row.descriptionView = (TextView) view.findViewById(ViewIds.EXIFLong);
            row.durationView = (TextView) view.findViewById(ViewIds.EXIFLat);
            row.viewCountView = (TextView) view.findViewById(ViewIds.EXIFHeading);
            row.ratingView = (TextView) view.findViewById(ViewIds.EXIFtakenDate);
            row.uploadedView = (TextView) view.findViewById(ViewIds.EXIFz);
            view.setTag(row);
        }

        // A position past the end leaves the recycled row showing its old content.
        if (items.size() > position) {

            PhotoDetails video = items.get(position);
            // On Cupcake and older, the action button is taken out of the layout, and the title,
            // image and container are made neither clickable nor focusable.
            if (wikiApplication.sdkVersion <= Build.VERSION_CODES.CUPCAKE) {
                ViewGroup actionButtonParent = (ViewGroup) row.actionButton.getParent();
                if (actionButtonParent != null) {
                    actionButtonParent.removeView(row.actionButton);
                }
                row.titleView.setClickable(false);
                row.titleView.setFocusable(false);
                row.imageView.setClickable(false);
                row.imageView.setFocusable(false);
                row.container.setClickable(false);
                row.container.setFocusable(false);
            }
            // Attach the list position to the clickable views.
            row.actionButton.setTag(Integer.valueOf(position));
            // Code that handles clicks on these views reads the list position from their tags.
            row.container.setTag(Integer.valueOf(position));
            row.imageView.setTag(Integer.valueOf(position));

            Resources res = activity.getResources();
            Drawable[] drawings = null;

            // On Donut and newer, the image is built as a LayerDrawable. Layer 0 holds the
            // thumbnail or a placeholder. A second, locked-overlay layer is added when ads are not
            // allowed and the position is at or past promptThreshold. With a threshold of 10,
            // position 12 gets the overlay, and position 3 does not. On older versions drawings
            // stays null and the image is set directly.
            if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                if (wikiApplication.isAdsAllowed() || position < wikiApplication.promptThreshold) {
                    drawings = new Drawable[1];
                } else {
                    drawings = new Drawable[2];
                    drawings[1] = res.getDrawable(DrawableIds.lockedOverlay);
                }
            }

            if (video.thumbnail != null) {
                if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                    drawings[0] = BitmapDrawables.toDrawable(res, video.thumbnail);
                    if (!wikiApplication.isAdsAllowed() &&
                            position >= wikiApplication.promptThreshold) {
                        // Dims a locked thumbnail to 75 of 255 opacity under the overlay.
                        drawings[0].setAlpha(75);
                    }
                } else {
                    row.imageView.setImageBitmap(video.thumbnail);
                }
            } else {
                // Without a thumbnail there are three outcomes: loading placeholder plus request,
                // no-thumbnail image, or failed image.
                if (video.thumbnailFailed == false) {
                    // Remote thumbnail: show a placeholder and request the image.
                    if (video.thumbnailUrl.contains("http://")) {
                        if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                            drawings[0] = res.getDrawable(DrawableIds.loadingThumb);
                        } else {
                            row.imageView.setImageResource(DrawableIds.loadingThumb);
                        }
                        // While scrolling, only about one call in ten may start a request.
                        boolean tenth = ((System.currentTimeMillis() % 10L) == 0L);
                        // thumbnailRequested stops repeat requests on later rebinds until a scroll
                        // stop clears it after a failure; debugNoImages blocks all requests.
                        if ((!scrolling || tenth) &&
                                !wikiApplication.debugNoImages && !video.thumbnailRequested) {
                            video.thumbnailRequested = true;
                            // video.created is passed as the request's key, and onDone uses it to
                            // find this item again.
                            HttpRequestThread.startRequest(this, activity, video.thumbnailUrl, "", false, true, 30000, video.created);
                        }
                    } else {
                        // No thumbnail:
                        if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                            drawings[0] = res.getDrawable(DrawableIds.noThumb);
                        } else {
                            row.imageView.setImageResource(DrawableIds.noThumb);
                        }
                    }
                } else {
                    if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                        drawings[0] = res.getDrawable(DrawableIds.failedThumb);
                    } else {
                        row.imageView.setImageResource(DrawableIds.failedThumb);
                    }
                }
            }
            if (wikiApplication.sdkVersion >= Build.VERSION_CODES.DONUT) {
                // On these versions every branch above has set drawings[0] before the layers are
                // built.
                row.imageView.setImageDrawable(new LayerDrawable(drawings));
            }

            row.titleView.setText(video.title);
            row.descriptionView.setText(video.description);
            if (video.duration < 60) {
                // With a duration of 45, the seconds label's "XX" becomes "45".
                row.durationView.setText(
                        activity.getString(StringIds.secondsLabel).
                                replace("XX", Integer.toString(video.duration)));
            } else {
                // Format as [hh:][mm:]ss
                StringBuilder buf = new StringBuilder("");
                int v = video.duration;
                // Traces: 3725 gives hours 1 as "01:", minutes (3725 - 3600) / 60 = 2 as "02:",
                // seconds 5 as "05", so "01:02:05". 65 gives no hours, then "01:05".
                int i = v / 3600;
                if (i > 0) {
                    buf.append((i < 10) ? "0" : "").append(i).append(":");
                }
                // i now holds the hours, so this subtracts whole hours before dividing by 60 for
                // minutes.
                i = (v - i * 3600) / 60;
                // Minutes are shown whenever there are hours, so 1 hour 5 seconds reads 01:00:05.
                if (i > 0 || v >= 3600) {
                    buf.append((i < 10) ? "0" : "").append(i).append(":");

                }
                // Seconds are always two digits, padded with a leading zero below 10.
                i = v % 60;
                buf.append((i < 10) ? "0" : "").append(i);
                row.durationView.setText(buf.toString());
            }
            // The view count goes into the label's "XX" placeholder, formatted by the locale's
            // number format.
            row.viewCountView.setText(
                    activity.getString(StringIds.countLabel).
                            replace("XX", LocaleFormats.numberFormat.format(video.viewCount)));
            // A rating of zero or less leaves the rating text empty.
            if (video.rating > 0.0d) {
                row.ratingView.setText(
                        activity.getString(StringIds.decimalLabel).
                                replace("XX", LocaleFormats.decimalFormat.format(video.rating)));
            } else {
                row.ratingView.setText("");
            }
            // The upload date uses the pattern "MMMMM d, yyyy" in place of the label's "XX".
            row.uploadedView.setText(activity.getString(StringIds.dateLabel).
                    replace("XX", UrlUtils.formatDate(video.timestamp, "MMMMM d, yyyy")));
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must stay above every value getItemViewType returns.
        return 1;
    }

    /**
     * Not used; only scroll state changes matter here.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Tracks whether the list is moving. When it stops, this also saves the scroll position and
     * lets failed visible items retry.
     */
    @Override
    public final void onScrollStateChanged(AbsListView listView, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // Scrolling stopped: let visible items that failed try again.
                scrolling = false;
                // Records the position as soon as scrolling stops, so firstVisibleIndex and
                // scrollOffset match the resting list.
                saveScrollState();
                int posn = listView.getFirstVisiblePosition();
                int lastPosn = listView.getLastVisiblePosition();
                PhotoDetails pd;
                // Items that failed within the visible range get both flags cleared, so the
                // next bind requests their image again.
                for (; posn <= lastPosn; posn++) {
                    // Visible positions can reach past the end of items, so each one is
                    // bounds-checked before get.
                    if ((posn < items.size()) &&
                            (pd = items.get(posn)) != null &&
                            pd.thumbnailFailed == true) {
                        pd.thumbnailFailed = false;
                        pd.thumbnailRequested = false;
                    }
                }
                // Rebinding the visible rows lets getView start new requests for the items just
                // reset.
                notifyDataSetChanged();
                return;

            case SCROLL_STATE_TOUCH_SCROLL:
                // While scrolling is true, getView starts a request only on about one call in ten.
                scrolling = true;
                return;

            case SCROLL_STATE_FLING:
                scrolling = true;
                return;
        }
    }

    /**
     * Until attach is called, getView returns the recycled view unchanged and saveScrollState does
     * nothing.
     */
    public final void detach() {
        activityRef = null;
        inflater = null;
    }

    /**
     * Rebinds the adapter to a new activity and inflater; items and their thumbnails are kept.
     */
    public final void attach(ListActivity activity) {
        activityRef = new WeakReference<ListActivity>(activity);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Child 0 is the first visible row, and its top is negative when it is partly scrolled off. If
     * the first visible row is 40 pixels above the list's top, scrollOffset becomes -40. With no
     * rows it is 0.
     */
    public final void saveScrollState() {
        if (activityRef != null) {
            ListActivity activity = activityRef.get();
            if (activity != null) {
                this.firstVisibleIndex = activity.getListView().getFirstVisiblePosition();
                View row = activity.getListView().getChildAt(0);
                this.scrollOffset = (row == null ? 0 : row.getTop());
            }
        }
    }
}
