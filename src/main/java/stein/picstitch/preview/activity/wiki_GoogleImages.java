/*
 * Shows a scrollable gallery of web images for the current query, with a large preview, a caption,
 * a save menu action and a share button. onResume picks the query (the saved query in white-label
 * mode, otherwise the application's current title) and takes the adapter cached for it, or creates
 * and caches a new one. When that adapter is empty, onResume starts an HTTP request whose binary
 * reply onDone parses into the adapter before calling refreshView. refreshView and the gallery's
 * click and select callbacks all go through showImageAt, which updates the static selectedIndex
 * shared by saving and sharing.
 */
package stein.picstitch.preview.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Vector;

import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.videolist.GalleryAdapter;
import stein.picstitch.preview.videolist.VideoItem;
import stein.picstitch.preview.wikiApplication;

public class wiki_GoogleImages extends _wiki_BonfireActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, HttpResultListener, AdapterView.OnItemClickListener {
	LinearLayout detailPanel,upgradeBanner;
	ImageView previewImage;
	public String currentQuery = null,savedQuery=null;
	TextView imageCountText, statusView,captionView;
	GalleryAdapter imageAdapter;
	Gallery thumbnailGallery;
	/**
	 * selectedIndex is static, so it outlives this activity and is shared across queries;
	 * imageCount is also static and is lowered once on old SDKs.
	 */
	static int selectedIndex = 0, imageCount=100;
	RelativeLayout rootLayout;
	Button shareButton;
	/** called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AttrIds.galleryLayout);
		rootLayout=(RelativeLayout)findViewById(ResourceIds.listContainerId);
		statusView = (TextView) findViewById(ResourceIds.titleViewId);
		shareButton= (Button) findViewById(ResourceIds.actionButtonId);
		thumbnailGallery= (Gallery) findViewById(ResourceIds.thumbnailGalleryId);
		detailPanel = (LinearLayout) findViewById(ResourceIds.detailPanelId);
		previewImage = (ImageView) findViewById(ResourceIds.previewImageId);
		captionView = (TextView) findViewById(ResourceIds.captionViewId);
		upgradeBanner=(LinearLayout) findViewById(ResourceIds.upgradeBannerId);
		imageCountText = (TextView) findViewById(ResourceIds.imageCountViewId);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.INVISIBLE);
		thumbnailGallery.setOnItemClickListener(this);
		thumbnailGallery.setOnItemSelectedListener(this);
		upgradeBanner.setOnClickListener(this);
		// Fewer images on old SDK versions
		if (wikiApplication.sdkVersion<=Build.VERSION_CODES.DONUT) imageCount=50;
		// The "XX" placeholder in the format string is replaced with the requested count, for
		// example 100, or 50 on Donut and older.
		imageCountText.setText(getString(StringIds.initialCountFormat).replace("XX", Integer.toString(imageCount)));
		// Without saved state, the launching intent's extras are read instead, so the same
		// "hardCodedData" key works for a first launch and for a restore.
		if (savedInstanceState==null) {
			Intent thisIntent=getIntent();
			savedInstanceState=thisIntent.getExtras();
		}
		if (savedInstanceState!=null) {
			savedQuery=savedInstanceState.getString("hardCodedData");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate, or a restored white-label screen would lose
		// its query.
		outState.putString("hardCodedData", savedQuery);
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(LayoutIds.imagesMenu, menu);
		return true;
	}
	@Override protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==ResourceIds.saveMenuItemId) {
			// Saving needs at least one loaded image; otherwise the menu event goes to the
			// superclass unhandled here.
			if (imageAdapter==null || imageAdapter.items.size()==0)
				return super.onOptionsItemSelected(item);
			if (wikiApplication.isAdsAllowed()) {
				if (imageAdapter==null || imageAdapter.items.size()==0)
					return super.onOptionsItemSelected(item);
				// selectedIndex is static; it is set back to zero when a new adapter is built, and
				// refreshView keeps it below the item count of the adapter in use.
				VideoItem image=imageAdapter.items.get(selectedIndex);
				if (image!=null) try	{
					// The bitmap already held by the item is written to the media store; any
					// failure lands in the catch, which shows and logs the exception text.
					MediaStore.Images.Media.insertImage(getContentResolver(), image.fullImage,null,null);
					// The media-scanner broadcast asks the system to scan external storage so
					// the saved image shows up in other apps.
					this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					Toast.makeText(this, getString(StringIds.savedMessage), Toast.LENGTH_SHORT).show();
					wikiApplication.analyticsTracker
					.trackEvent("wiki_GoogleImages",
							"wiki_GoogleImages - Save image", currentQuery, 0);
				} catch (Exception e) {
					Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
					Log.e("fanapp", e.toString());
					wikiApplication.analyticsTracker
					.trackEvent("Error",
							"wiki_GoogleImages - Save image", e.toString(), 0);
				}
			} else {
				// When isAdsAllowed() returns false, Save shows a billing message and starts the
				// purchase flow instead of saving.
				Toast.makeText(this, getString(StringIds.billingRequiredMessage), Toast.LENGTH_LONG).show();
				wikiApplication.analyticsTracker
				.trackEvent("Billing",
						"Clicked Save Image to start billing flow", 
						LocaleFormats.countryCode,
						wikiApplication.languageId);
				wikiApplication.billingManager.startPurchaseFlow(this);
			}
		} else if (item.getItemId()==ResourceIds.refreshMenuItemId) {
			// Emptying the items makes onResume treat the adapter as unloaded, so it clears the
			// preview and requests the images again.
			imageAdapter.items.clear();
			onResume();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	final View[] getViewsToRecycle() {
		return new View[]{shareButton};
	}
	@Override
	public final void onText(String text) {
		statusView.setText(text);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Without a current title there is nothing to search for, so the screen closes.
		if (wikiApplication.getCurrentTitle()==null) {
			Log.e("fanapp",getLocalClassName()+".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
		} else {
			if (!wikiApplication.isWhiteLabel) setTitle(wikiApplication.getCurrentTitle());
			currentQuery = wikiApplication.isWhiteLabel ? savedQuery :wikiApplication.getCurrentTitle();
			
			// Reuse the adapter cached for this query instead of loading it again from the server
			imageAdapter= wikiApplication.imageCache.get(currentQuery);
			if (imageAdapter==null) {
				imageAdapter=new GalleryAdapter(this);
				thumbnailGallery.setAdapter(imageAdapter);
				wikiApplication.imageCache.put(currentQuery, imageAdapter);
				// A fresh adapter starts at the first image, because the static index may still
				// point into another query's list.
				selectedIndex=0;
			} else {
				thumbnailGallery.setAdapter(imageAdapter);
				// A cached adapter is given this activity to work with, since the one that created
				// it may be gone.
				imageAdapter.attachActivity(this);
			}
			if (imageAdapter.items.size()==0) {	
				previewImage.setImageBitmap(null);
				captionView.setText("");
				shareButton.setVisibility(View.INVISIBLE);
				// A new request is only started when there is none yet or the earlier one's state
				// is not 0, so repeated resumes do not stack requests; the final 1L is the
				// timestamp value that onDone and onProgress check for.
				if (imageRequest==null || imageRequest.getRequestState()!=0) {
					this.imageRequest=HttpRequestThread.startRequest(this, this, wikiApplication.serverUrl,"Command=Wiki2_GetGoogleImageURLs&num="+imageCount+"&q="+URLEncoder.encode(currentQuery)+
							(wikiApplication.isWhiteLabel ? "&usecache=1" : ""), true,false,45000,1L);
				}
				wikiApplication.analyticsTracker.dispatch();
			}	else refreshView();
			// The unlock offer is shown only when a billing manager exists, the retry count is
			// zero and promotions are enabled.
			if (wikiApplication.billingManager != null && wikiApplication.retryCount==0 && wikiApplication.promoEnabled)
				wikiApplication.billingManager.showUnlockOffer(this);
		}
	}
	@Override
	public void onClick(View v) {
		// Sharing uses the image under the static selectedIndex, so its URL and caption follow the
		// last call to showImageAt.
		if (v==shareButton) wikiApplication.facebookSharer.shareImage(this, currentQuery, 
				imageAdapter.items.get(selectedIndex).imageUrl,
				imageAdapter.items.get(selectedIndex).caption);
		// The upgrade banner only starts billing while the detail panel is hidden, which
		// showImageAt does for gated positions.
		if (v==upgradeBanner && detailPanel.getVisibility()==View.INVISIBLE) {
			wikiApplication.analyticsTracker
			.trackEvent(
					"Billing",
					"Started upgrade flow in Images tab",
					wikiApplication.packageName, 
					wikiApplication.languageId);
			wikiApplication.billingManager.startPurchaseFlow(this);
		}
	}
	/**
	 * Stores the index first so that saving and sharing see it, even when the preview ends up
	 * hidden.
	 */
	private void showImageAt(int index) {
		selectedIndex=index;
		if (imageAdapter==null || imageAdapter.items.size()==0) {
			captionView.setText("");
			shareButton.setVisibility(View.INVISIBLE);
		} else {
			if (shareButton.getVisibility()==View.INVISIBLE)
				shareButton.setVisibility(View.VISIBLE);
			// Without isAdsAllowed(), positions at or past promptThreshold hide the detail panel;
			// for example, with a threshold of 10, index 9 shows its preview and index 10 hides
			// it.
			if (!wikiApplication.isAdsAllowed() && index>=wikiApplication.promptThreshold) {
				if (detailPanel.getVisibility()==View.VISIBLE)
					detailPanel.setVisibility(View.INVISIBLE);
			} else {
				VideoItem preview=imageAdapter.items.get(index);
				if (preview!=null) {
					previewImage.setImageBitmap(preview.fullImage);
				}
				VideoItem is=imageAdapter.items.get(selectedIndex);
				// Download states 2 and 5 show the caption, and state 6 shows the error text. Any
				// other state clears the caption.
				if (is.downloadState==2 
						|| is.downloadState==5) {
					captionView.setText(is.caption);
				} else if (is.downloadState==6) {
					captionView.setText(StringIds.errorText);
				} else
					captionView.setText("");
				if (detailPanel.getVisibility()==View.INVISIBLE)
					detailPanel.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showImageAt(position);
	}	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		showImageAt(position);
	}
	public final void refreshView() {
		// The static index may be left by another query or by the list before a reload.
		if (imageAdapter!=null && selectedIndex>=imageAdapter.items.size()) selectedIndex=0;
		thumbnailGallery.setSelection(selectedIndex);
		showImageAt(selectedIndex);
		if (imageAdapter!=null) {
			// The status line shows the item count in the locale's number format in place of "XX".
			String countReport=getString(StringIds.imageCountFormat);
			countReport=countReport.replace("XX", 
					LocaleFormats.numberFormat.format(imageAdapter.items.size()));
			statusView.setText(countReport);
		}
	}
	public void onNothingSelected(AdapterView<?> parent) {
	}
	HttpRequestThread imageRequest;
	@Override
	final boolean needsRefresh() {
		// Always true, so the base class is told this screen needs a refresh.
		return true;
	}
	@Override
	public final void onDone(final HttpRequestThread sender) {
		// A missing stream forces state 2 so that it falls outside the parsed case.
		DataInputStream in=sender.getStream();
		int state=sender.getRequestState();
		// no stream is treated as an error
		if (in==null) state=2;
		if (sender.getTimestamp()==1) {
			// Only state 4 is parsed; every other state, including the forced 2, leaves the screen
			// unchanged.
			switch (state) {
			case 4:
				if (imageAdapter!=null) try {
					// Reply layout: one status byte. Status 0 is followed by an int count and then
					// count triples of image URL, thumbnail URL and caption. Status 9 is followed by a
					// reason and a description.
					byte errorCode=in.readByte();
					if (errorCode==0) {
						// This local count shadows the static request size and only drives the
						// loop; for example, a count of 2 reads six strings: URL, thumbnail and
						// caption for the first image, then the same three for the second.
						int imageCount=in.readInt();
						if (imageCount>0) {
							Vector<String> imageUrls=new Vector<String>();
							Vector<String> thumbnails=new Vector<String>();
							Vector<String> captions=new Vector<String>();
							for (int i=0;i<imageCount; i++) {
								String imageUrl=in.readUTF();
								String thumbnailUrl=in.readUTF();
								String caption=in.readUTF();
								imageUrls.add(imageUrl);
								thumbnails.add(thumbnailUrl);
								captions.add(caption);
							}
							// The three vectors are filled in step, so index i in each refers to
							// the same image when they go to the adapter.
							imageAdapter.setImages(imageUrls, thumbnails, captions);
							refreshView();
						} else Toast.makeText(this, "No images found", Toast.LENGTH_LONG).show();
					} else if (errorCode==9) {
						String failureReason=in.readUTF();
						String failureDescription=in.readUTF();
						Toast.makeText(this, failureReason+": "+failureDescription, Toast.LENGTH_LONG).show();
					} else Toast.makeText(this, "Unknown error "+errorCode, Toast.LENGTH_LONG).show();
				}
				catch (IOException e) { 
					Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}
	@Override
	public final void onProgress(HttpRequestThread sender, int value) {
		if (sender.getTimestamp()==1) {
			// Activity progress runs from 0 to 10000, so a value of 0 to 100 is scaled by 100; for
			// example, 50 becomes 5000, half the bar.
			setProgress(100*value);
		}
	}
	@Override
	public final int getAdSlot() {
		return AdController.imagesAdSlot;
	}
	@Override
	final boolean shouldShowAds() {
		return true;
	}
	@Override
	final String getScreenTitle() {
		// White-label mode uses a fixed string resource as the screen title, not the query.
		return wikiApplication.isWhiteLabel?getString(StringIds.cachedTitle):wikiApplication.getCurrentTitle();
	}
}
