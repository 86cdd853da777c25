package stein.picstitch.preview.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import stein.picstitch.preview.MenuIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.videolist.VideoListAdapter;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.locale.LocaleFormats;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.http.HttpResultListener;
import stein.picstitch.preview.model.PhotoDetails;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

public class wiki_YouTubeVideos extends _wiki_BonfireListActivity implements View.OnClickListener,HttpResultListener
{
	public String query=null;
	VideoListAdapter adapter;
	HttpRequestThread pendingRequest;

	private void playVideo(int position)
	{
		adapter.saveScrollState();
		// Without ads allowed, positions at or beyond promptThreshold start the upgrade flow
		// instead of playing.
		if(!wikiApplication.isAdsAllowed()&&position>=wikiApplication.promptThreshold)
		{
			//Past the free limit, start the upgrade flow
			wikiApplication.analyticsTracker.trackEvent("Billing","Started upgrade flow in Videos tab",wikiApplication.packageName,wikiApplication.languageId);
			wikiApplication.billingManager.startPurchaseFlow(this);
		}
		else
		{
			PhotoDetails details=(PhotoDetails)adapter.getItem(position);

			try
			{
				// The first attempt targets the YouTube app's player directly. If that throws, the
				// generic VIEW intent is sent instead. The tracked value is 1 for the app and 0
				// for the fallback.
				Intent newIntent=new Intent(Intent.ACTION_VIEW,Uri.parse(details.videoUrl));
				newIntent.setClassName("com.google.android.youtube","com.google.android.youtube.PlayerActivity");
				startActivityForResult(newIntent,8);

				wikiApplication.analyticsTracker.trackEvent("wiki_YouTubeVideos","wiki_YouTubeVideos - Play video",details.videoUrl,1);
			}
			catch(Throwable t)
			{
				startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse(details.videoUrl)),8);

				wikiApplication.analyticsTracker.trackEvent("wiki_YouTubeVideos","wiki_YouTubeVideos - Play video",details.videoUrl,0);
			}

			// This flag is consumed in onWindowFocusChanged when focus returns from the player.
			browserLaunched=true;
			wikiApplication.analyticsTracker.dispatch();
		}
	}

	private void refreshResults()
	{
		// With no items, the title says "no videos" only after a first successful response. The
		// empty text is cleared only once no request threads remain.
		if(adapter==null||adapter.items.size()<=0)
		{
			if(loaded)
				titleView.setText(StringIds.no_videos);
			if(HttpRequestThread.getThreads().size()==0)
				emptyView.setText("");
		}
		else
		{
			// "XX" in the string resource is replaced with the locale-formatted item count.
			titleView.setText(getString(StringIds.video_count).replace("XX",LocaleFormats.numberFormat.format(adapter.items.size())));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onText(String txt)
	{
		titleView.setText(txt);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(MenuIds.options_menu,menu);
		return(true);
	}

	@Override
	protected void onDestroy()
	{
		if(adapter!=null)
			adapter.detach();

		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l,View v,int position,long id)
	{
		super.onListItemClick(l,v,position,id);

		playVideo(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//Handle item selection
		int itemId=item.getItemId();
		if(itemId==ResourceIds.menu_refresh)
		{
			//Clear the list and reload
			adapter.items.clear();
			// Clearing the items makes onResume see an empty list and download again. If adapter
			// is still null, as after finish() in onResume, this throws.
			onResume();
		}
		else
			wikiApplication.handleMenuItem(this,item);

		return(super.onOptionsItemSelected(item));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(wikiApplication.getCurrentTitle()==null)
		{
			Log.e("fanapp",getLocalClassName()+".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
		}
		else
		{
			query=wikiApplication.isWhiteLabel?hardCodedData:wikiApplication.getCurrentTitle();

			//See if we've already got a result set cached
			adapter=wikiApplication.videoCache.get(query);
			if(adapter==null)
			{
				//Create a new result set
				adapter=new VideoListAdapter(this);
				listView.setAdapter(adapter);
				wikiApplication.videoCache.put(query,adapter);
			}
			else
			{
				//Reuse the cached result set
				listView.setAdapter(adapter);
				adapter.attach(this);
			}

			//Let the adapter follow the scrolling of the list
			listView.setOnScrollListener(adapter);

			//Download the video list if we have no previously cached version
			if(adapter.items.size()==0)
			{
				//Show the empty view while downloading
				emptyView.setVisibility(View.VISIBLE);

				// getRequestState()==0 means a request is still in flight, so no duplicate is started. A
				// null or finished request triggers a new download. The final argument 1L is the
				// timestamp that onProgress checks.
				if(pendingRequest==null||pendingRequest.getRequestState()!=0)
					pendingRequest=HttpRequestThread.startRequest(this,this,wikiApplication.serverUrl,"Command=Wiki2_GetYouTubeSearchResults&num=100&q="+URLEncoder.encode(query)+(wikiApplication.isWhiteLabel?"&usecache=1":""),true,false,45000,1L);
			}
			else
			{
				refreshResults();

				//Restore the previous scroll position of the cached list
				listView.setSelectionFromTop(adapter.firstVisibleIndex,adapter.scrollOffset);
			}

			if(wikiApplication.billingManager!=null&&wikiApplication.retryCount==0&&wikiApplication.promoEnabled)
				wikiApplication.billingManager.showUnlockOffer(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if(adapter!=null)
			adapter.windowFocused=hasFocus;

		//After returning from a video, sometimes request a new ad
		if(hasFocus&&browserLaunched)
		{
			browserLaunched=false;

			// The millisecond clock modulo 100 gives a value from 0 to 99. An interstitial is
			// requested with roughly interstitialPercent percent chance, and a value of 0 never
			// requests one.
			if(System.currentTimeMillis()%100<AdController.interstitialPercent)
				adManager.requestAdByWeight(true);
		}
	}

	@Override
	public final int getAdSlot()
	{
		return(AdController.videosAdSlot);
	}

	@Override
	public final void onDone(HttpRequestThread request)
	{
		//Look at the response code
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream stream=request.getStream();
		int responseCode=request.getRequestState();
		// A missing stream is treated as state 2, which falls outside the switch and does nothing.
		// Only state 4 with a stream is parsed.
		if(stream==null)
			responseCode=2;
		switch(responseCode)
		{
			case 4:
			{
				if(adapter!=null)
				{
					try
					{
						//Check the status code of the response
						byte status=stream.readByte();
						switch(status)
						{
							case 0:
							{
								loaded=true;
								// Items are cleared only after a status 0 is read. Error statuses
								// leave the previous list in place.
								adapter.items.clear();

								// The record layout is fixed: the reads must keep this exact order
								// and these types, followed by one trailing long for lastSeenId. A
								// mismatch shifts every later field or throws an IOException,
								// which is shown as a toast.
								int total=stream.readInt();
								for(int i=0;i<total;i++)
								{
									PhotoDetails details=new PhotoDetails();

									details.videoUrl=stream.readUTF();
									details.title=stream.readUTF();
									details.description=stream.readUTF();
									details.camera=stream.readUTF();
									details.lens=stream.readUTF();
									details.thumbnailUrl=stream.readUTF();
									details.duration=stream.readInt();
									details.viewCount=stream.readLong();
									details.rating=stream.readDouble();
									details.timestamp=stream.readLong();

									//Transfer value to fields
									details.created=UrlUtils.stableId(details.videoUrl);

									//Keep only the video ID from the v= parameter
									details.videoId=details.videoUrl;
									// For "...watch?v=abc&t=5" the video id becomes "abc". Without
									// "v=" it keeps the full URL, and the share link then
									// embeds the whole url.
									int idStart=details.videoId.indexOf("v=");
									if(idStart!=-1)
									{
										int idEnd=details.videoId.indexOf('&',idStart);
										if(idEnd==-1)
											idEnd=details.videoId.length();
										details.videoId=details.videoId.substring(idStart+2,idEnd);
									}

									//Add the video to the list
									adapter.items.add(details);
								}

								adapter.lastSeenId=stream.readLong();
								adapter.lastUpdateTime=System.currentTimeMillis();
								refreshResults();
							}
							break;

							case 9:
							{
								((wikiApplication)getApplication()).showStreamMessage(stream);
							}
							break;

							//By default we fail
							default:
							{
								Toast.makeText(this,"Failed with status="+status,Toast.LENGTH_LONG).show();
							}
							break;
						}
					}
					catch(IOException e)
					{
						Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}

	@Override
	public final void onProgress(HttpRequestThread request,int stage)
	{
		// Progress is shown only for requests started with timestamp 1. A stage is scaled by 100,
		// so stage 3 gives 300.
		if(request.getTimestamp()==1)
			setProgress(stage*100);
	}

	public void shareButtonClickHandler(View v)
	{
		// The tag must be an Integer holding the adapter position. Any other tag throws
		// ClassCastException.
		int position=(Integer)v.getTag();
		PhotoDetails details=(PhotoDetails)adapter.getItem(position);
		wikiApplication.facebookSharer.share(this,details.title,details.thumbnailUrl,"http://www.youtube.com/e/"+details.videoId);
	}

	@Override
	final String getScreenTitle()
	{
		return(wikiApplication.isWhiteLabel?getString(StringIds.white_label_title):wikiApplication.getCurrentTitle());
	}

	public void videoClickHandler(View v)
	{
		int position=((Integer)v.getTag()).intValue();
		playVideo(position);
	}
}
