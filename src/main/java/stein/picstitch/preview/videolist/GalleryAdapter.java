/*
 * Supplies gallery thumbnails for a list of VideoItem entries, downloads each image the first time
 * it is shown, and tracks progress in the item's downloadState. The first request fetches
 * imageUrl; if it fails, the next bind fetches thumbnailUrl instead, and onDone decodes the
 * result, scales it to a 120-pixel-wide thumbnail and redraws. The request id is the item
 * position, so onDone indexes items directly. Above the Cupcake SDK level each image is wrapped in
 * a LayerDrawable. Positions at or past the prompt threshold get a locked overlay and dimming when
 * ads are not allowed, and finished drawables are cached per position in layerCache, which
 * setImages allocates.
 */
package stein.picstitch.preview.videolist;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Vector;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.StyleableIds;
import stein.picstitch.preview.activity.wiki_GoogleImages;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.util.BitmapDrawables;
import stein.picstitch.preview.wikiApplication;

public final class GalleryAdapter extends BaseAdapter implements HttpResultListener
{
	public Vector<VideoItem> items = new Vector<VideoItem>();
	/**
	 * Holds one slot per image and is allocated by setImages; getView indexes it whenever layers
	 * are used, so setImages has to run before the first bind.
	 */
	public LayerDrawable[] layerCache = null;

	private WeakReference<Activity> activityRef;	// Use a weak reference so we don't hold a pointer to the dead activity if we exit

	/**
	 * Once cleared for an SDK at or below Cupcake, it is never set back, so the plain ImageView
	 * path is used from then on.
	 */
	boolean useLayers = true;
	final int thumbWidth = 120;
	final int thumbHeight = 100;
	private int itemBackground;

	public GalleryAdapter(Activity activity)
	{
		activityRef = new WeakReference<Activity>(activity);
		// Reads the theme's item background once; 0 is kept when the attribute is absent, and
		// recycle returns the TypedArray as the API requires.
		TypedArray a = activity.obtainStyledAttributes(StyleableIds.galleryItemStyle);
		itemBackground = a.getResourceId(0, 0);
		a.recycle();
	}

	@Override
	public final void onText(String text)
	{}

	@Override
	public final int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return items == null ? -98 : position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = null;

		if (items != null)
		{
			Activity activity = activityRef.get();

			if (activity != null)
			{
				LayerDrawable layersDrawable = null;
				VideoItem item = items.get(position);
				// A new ImageView is built on every call and convertView is ignored, so gallery
				// items are never reused.
				imageView = new ImageView(activity);
				imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
				imageView.setBackgroundResource(itemBackground);	// Gallery item background from the theme
				Resources resources = activity.getResources();

				if (wikiApplication.sdkVersion <= Build.VERSION_CODES.CUPCAKE)
				{
					useLayers = false;
				}

				Drawable[] layers;

				if (useLayers)
				{
					// Items past the threshold get an overlay layer on top of the image
					if (!wikiApplication.isAdsAllowed() && position >= wikiApplication.promptThreshold)
					{
						layers = new Drawable[2];
						layers[1] = resources.getDrawable(DrawableIds.lockedOverlay);
					}
					else
					{
						layers = new Drawable[1];
					}
				}
				else
				{
					layers = null;
				}

				switch (item.downloadState)
				{
					// downloaded
					case 2:
					case 5:
						if (item.thumbnail != null)
						{
							if (useLayers)
							{
								// A position's LayerDrawable is built once, and only when a real
								// thumbnail exists, then reused; placeholder layers are never
								// cached and are rebuilt on each bind.
								if (layerCache[position] == null)
								{
									layers[0] = BitmapDrawables.toDrawable(resources, item.thumbnail);

									if (!wikiApplication.isAdsAllowed() && position >= wikiApplication.promptThreshold)
									{
										// An alpha of 75 out of 255 dims the image under the
										// locked overlay.
										layers[0].setAlpha(75);
									}

									layerCache[position] = new LayerDrawable(layers);
								}
							}
							else
							{
								imageView.setImageBitmap(item.thumbnail);
							}
						}
						else
						{
							if (useLayers)
							{
								layers[0] = resources.getDrawable(DrawableIds.noImage);
							}
							else
							{
								imageView.setImageResource(DrawableIds.noImage);
							}

							Log.e("fanapp", "GalleryAdapter.getView(): image.mThumbBitmap was null!");
						}

						break;

					// not requested yet
					case 0:
						if (item.imageUrl.contains("http://"))
						{
							if (useLayers)
							{
								layers[0] = resources.getDrawable(DrawableIds.thumbLoading);
							}
							else
							{
								imageView.setImageResource(DrawableIds.thumbLoading);
							}

							// Setting state 1 before the request keeps later binds from sending it
							// again; this first try gets a 5-second timeout.
							item.downloadState = 1;
							HttpRequestThread.startRequest(this, activity, item.imageUrl, "", false, true, 5000, position);
						}
						else
						{
							if (useLayers)
							{
								layers[0] = resources.getDrawable(DrawableIds.noImage);
							}
							else
							{
								imageView.setImageResource(DrawableIds.noImage);
							}
						}

						break;

					// first download failed, fall back to the other url
					case 3:
						Log.w("fanapp", "GalleryAdapter.getView(): full image failed, trying thumb. " + position);

						if (useLayers)
						{
							layers[0] = resources.getDrawable(DrawableIds.thumbLoading);
						}
						else
						{
							imageView.setImageResource(DrawableIds.thumbLoading);
						}

						item.downloadState = 4;
						// The fallback request uses thumbnailUrl with a 30-second timeout, and
						// state 4 marks it as the second try, so a further failure ends in 6.
						HttpRequestThread.startRequest(this, activity, item.thumbnailUrl, "", false, true, 30000, position);
						break;

					// both downloads failed
					case 6:
						if (useLayers)
						{
							layers[0] = resources.getDrawable(DrawableIds.thumbFailed);
						}
						else
						{
							imageView.setImageResource(DrawableIds.thumbFailed);
						}

						break;

					// States 1 and 4, and any other value, mean a request is in progress and are
					// shown as loading.
					default:
						if (useLayers)
						{
							layers[0] = resources.getDrawable(DrawableIds.thumbLoading);
						}
						else
						{
							imageView.setImageResource(DrawableIds.thumbLoading);
						}

						break;
				}

				if (useLayers)
				{
					if (!wikiApplication.isAdsAllowed() && position >= wikiApplication.promptThreshold)
					{
						// Stretches the layered image to fill the 120 by 100 frame for locked
						// items.
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}

					// A cached drawable takes precedence over the layers built in this call.
					layersDrawable = layerCache[position] == null ? new LayerDrawable(layers) : layerCache[position];
					imageView.setImageDrawable(layersDrawable);
				}
			}
		}

		return imageView;
	}

	public final void attachActivity(Activity activity)
	{
		activityRef = new WeakReference<Activity>(activity);
	}

	public final void setImages(Vector<String> imageUrls, Vector<String> thumbnailUrls, Vector<String> captions)
	{
		// Items are built only while the list is empty, so later calls keep the first set;
		// thumbnailUrls and captions are read at the same index and need at least as many entries
		// as imageUrls.
		if (items.size() == 0 && imageUrls != null)
		{
			for (int i = 0, length = imageUrls.size(); i < length; i++)
			{
				items.add(new VideoItem(this, imageUrls.get(i), thumbnailUrls.get(i), captions.get(i)));
			}
		}

		// imageUrls is dereferenced here even when the null check above skipped the loop.
		layerCache = new LayerDrawable[imageUrls.size()];
		// Each call replaces layerCache, so every cached drawable is rebuilt on the next bind.
		notifyDataSetChanged();
	}

	@Override
	public final void onDone(HttpRequestThread request)
	{
		Activity activity = activityRef.get();

		if (activity != null)
		{
			int resultId = (int)request.getTimestamp();

			// The id is the position passed in getView; an id beyond the current item count is
			// logged and its data dropped.
			if (resultId >= items.size())
			{
				Log.e("fanapp", "GalleryAdapter.onHTTPRequestDone() index out of range - " + resultId + ". ignoring image data");
			}
			else
			{
				VideoItem image = items.get(resultId);
				int requestState = request.getRequestState();
				byte[] imageData = request.getData();
				// A request with no stream is treated as state 2, one of the failure cases.
				int state = request.getStream() == null ? 2 : requestState;

				switch (state)
				{
					// request failed
					case 1:
					case 2:
					case 3:
						if (image != null && image.fullImage == null)
						{
							// A failed first try (state 1) becomes 3, which makes the next bind
							// fall back to the thumbnail URL; a failed fallback (state 4) becomes
							// 6, the final failure.
							image.downloadState = image.downloadState == 4 ? 6 : 3;
							notifyDataSetChanged();
						}

						break;

					// data received
					case 4:
						int byteLength = request.getContentLength();
						if (image != null)
						{
							if (image.fullImage != null)
							{
								Log.w("fanapp", "onHTTPRequestDone() for image " + resultId + ": mBitmap was not null! Ignoring data.");
							}
							else
							{
								try
								{
									image.fullImage = BitmapFactory.decodeByteArray(imageData, 0, byteLength, wikiApplication.bitmapOptions);
									// The thumbnail keeps the aspect ratio at 120 pixels wide, so
									// a 640 by 480 image gives 480 * 120 / 640 = 90 pixels high; a
									// null decode result throws here and is handled by the catch.
									int fullHeight = image.fullImage.getHeight() * thumbWidth / image.fullImage.getWidth();
									image.thumbnail = Bitmap.createScaledBitmap(image.fullImage, thumbWidth, fullHeight, true);
								}
								catch (Throwable e)
								{
									image.fullImage = null;
									image.downloadState = image.downloadState == 4 ? 6 : 3;
									Log.e("fanapp", "Image " + resultId + " threw " + e);
								}

								if (image.fullImage != null)
								{
									// Success moves state 1 to 2 and state 4 to 5, the two
									// downloaded states that getView draws.
									image.downloadState = image.downloadState == 4 ? 5 : 2;
									notifyDataSetChanged();
									((wiki_GoogleImages)activity).refreshView();
								}
								else
								{
									// The catch above may have moved 4 to 6 already.
									image.downloadState = image.downloadState == 4 || image.downloadState == 6 ? 6 : 3;
								}
							}
						}
						else
						{
							Log.e("fanapp", "onHTTPRequestDone() for image " + resultId + " was null!");
						}

						break;

					default:
				}
			}
		}
	}

	@Override
	public final void onProgress(HttpRequestThread httpRequestThread, int progress)
	{}
}
