package stein.picstitch.preview.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stein.picstitch.preview.LayoutIds;
import stein.picstitch.preview.MenuIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.wikiApplication;

public class wiki_WebPage extends _wiki_BonfireActivity implements View.OnClickListener,View.OnKeyListener
{
	WebView webView;
	Button actionButton;
	TextView titleView;
	RelativeLayout container;
	public String url=null;
	public boolean needsLoad=true;

	@Override
	public void onClick(View v)
	{
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.web_page);

		container=(RelativeLayout)findViewById(ResourceIds.container);
		titleView=(TextView)findViewById(ResourceIds.title);
		actionButton=(Button)findViewById(ResourceIds.action_button);
		webView=(WebView)findViewById(ResourceIds.web_view);

		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.INVISIBLE);

		//Setup the WebView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);

		//Built-in zoom controls only up to API level 10
		if(wikiApplication.sdkVersion<=Build.VERSION_CODES.GINGERBREAD_MR1)
			webView.getSettings().setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebPageClient(this,this));
		webView.setWebChromeClient(new WebPageChromeClient(this,this));

		// On a fresh start the url comes from the launching intent. After recreation, both the
		// page history and the url come from the saved bundle written by onSaveInstanceState, and
		// the restored page is kept unless the history could not be restored.
		if(savedInstanceState==null)
			url=getIntent().getExtras().getString("hardCodedData");
		else
		{
			needsLoad=webView.restoreState(savedInstanceState)==null;
			url=savedInstanceState.getString("hardCodedData");
		}

		//Find the scale desired
		float scaleDesired=1.0f;
		// The url extra carries bracketed options after the address, and this line needs the extra
		// to be present. A null url throws here.
		if(url.contains("[SCALE:"))
		{
			int index1=url.indexOf("[SCALE:");
			int index2=url.indexOf("]",index1);
			try
			{
				// The text between "[SCALE:" and the next "]" is a percentage, so "[SCALE:150]"
				// gives 1.5. A missing "]" or a non-numeric value throws, is logged, and leaves
				// the scale at 1.0.
				scaleDesired=Integer.valueOf(url.substring(index1+7,index2)).intValue()/100.0f;
			}
			catch(Exception e)
			{
				Log.e("fanapp",e.toString());
			}
		}

		//Set the initial scale for all pages
		if(wikiApplication.screenWidth<=480&&wikiApplication.screenHeight<=480)
			webView.setInitialScale((int)(100*scaleDesired));
		else if(wikiApplication.screenWidth>=720&&wikiApplication.screenHeight>=720)
			webView.setInitialScale((int)(180*scaleDesired));
		else
			webView.setInitialScale((int)(150*scaleDesired));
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
		// The clients hold a reference to this activity. They are detached before destroy so no
		// callback reaches a finished activity.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		if(wikiApplication.sdkVersion<=Build.VERSION_CODES.GINGERBREAD_MR1)
			webView.getSettings().setBuiltInZoomControls(false);
		webView.destroy();
		webView=null;
		// webView is null from here on, so key or menu callbacks after destruction would throw.
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v,int keyCode,KeyEvent event)
	{
		return(false);
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Back steps through the WebView history first. Only when there is no history does the
		// activity handle it normally.
		if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack())
		{
			webView.goBack();
			return(true);
		}

		return(super.onKeyDown(keyCode,event));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//Handle item selection
		int id=item.getItemId();
		if(id==ResourceIds.menu_refresh)
		{
			//Reload the page
			needsLoad=true;
			// The menu refresh calls onResume directly so that needsLoad forces loadUrl again.
			// WebPageClient clears needsLoad when a page finishes, so later resumes do not reload.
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

		if(needsLoad)
		{
			//Strip the bracketed options (such as [SCALE:]) that follow the url
			String pageUrl=url;
			int urlStart=url.indexOf(" [");
			if(urlStart!=-1)
				pageUrl=url.substring(0,urlStart);

			webView.loadUrl(pageUrl);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		webView.saveState(savedInstanceState);
		// The key must match the one read in onCreate, or a recreated page loses its url.
		savedInstanceState.putString("hardCodedData",url);
	}

	@Override
	final boolean needsRefresh()
	{
		return(false);
	}

	@Override
	final View[] getViewsToRecycle()
	{
		return(new View[]{actionButton});
	}

	@Override
	public final int getAdSlot()
	{
		return(AdController.webPageAdSlot);
	}

	@Override
	final boolean shouldShowAds()
	{
		return(true);
	}

	@Override
	final String getScreenTitle()
	{
		return(wikiApplication.isWhiteLabel?getString(StringIds.white_label_title):wikiApplication.getCurrentTitle());
	}
}
