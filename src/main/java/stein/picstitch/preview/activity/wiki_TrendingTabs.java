/*
 * Builds a tabbed screen of three tabs, each running wiki_Trending with a TimeFrame of 0, 1 or 2,
 * which the child uses as its index into the cached trending adapters. A child's title change is
 * copied to this window's title, and one page view is tracked each time the screen is created.
 */
package stein.picstitch.preview.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import stein.picstitch.preview.ExtraResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.util.UrlUtils;
import stein.picstitch.preview.wikiApplication;

@SuppressWarnings("deprecation")
public class wiki_TrendingTabs extends TabActivity
{
	TabHost tabHost;

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title)
	{
		super.onChildTitleChanged(childActivity, title);

		setTitle(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features have to be requested before content is added to the window, so these
		// calls come ahead of getting the tab host and adding tabs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		
		tabHost = getTabHost(); // The activity TabHost
		
		int nameResource = -1;

		// Each tab gets its own Intent, and tab1 to tab3 map to time frames 0 to 2 in the order
		// they are added.
		Intent intent = new Intent(this, wiki_Trending.class);
		intent.putExtra("TimeFrame", 0);
		nameResource = StringIds.trendingTab1;
		UrlUtils.addTab(this, tabHost, "tab1", intent, getString(nameResource));
		
		intent = new Intent(this, wiki_Trending.class);
		intent.putExtra("TimeFrame", 1);
		nameResource = StringIds.trendingTab2;
		UrlUtils.addTab(this, tabHost, "tab2", intent, getString(nameResource));
		
		intent = new Intent(this, wiki_Trending.class);
		intent.putExtra("TimeFrame", 2);
		nameResource = StringIds.trendingTab3;
		UrlUtils.addTab(this, tabHost, "tab3", intent, getString(nameResource));
		
		
        // Colors the tab strip after all three tabs exist.
        tabHost.getTabWidget().setBackgroundColor(getResources().getColor(ExtraResourceIds.tabBackground));
        wikiApplication.analyticsTracker.trackPageView("/wiki_TrendingTabs");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
}
