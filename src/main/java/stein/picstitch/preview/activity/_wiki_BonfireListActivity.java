/*
 * Abstract base for list screens that mirrors the lifecycle handling of _wiki_BonfireActivity
 * around a shared list layout. onCreate requests the progress window features, sets up ads and the
 * shared FacebookSharer, and inflates the list layout. It then binds the list, the title, the
 * empty view and a hidden action button whose clicks come to this class's onClick. hardCodedData
 * survives recreation: it is read from the saved state, or from the launching intent's extras on
 * first creation, and written back in onSaveInstanceState. Unlike the plain base, onResume shows
 * every ad type without asking the subclass.
 */
package stein.picstitch.preview.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pocketchange.android.PocketChange;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.AttrIds;
import stein.picstitch.preview.facebook.FacebookSharer;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.wikiApplication;

public abstract class _wiki_BonfireListActivity extends ListActivity implements View.OnClickListener {
    /**
     * Fields for subclasses: triedFetching is saved in onSaveInstanceState, while initialized,
     * loaded and browserLaunched are not set in this class.
     */
    protected ListView listView;
    protected boolean triedFetching = false;
    protected boolean initialized = false; 
    protected boolean loaded;
    protected boolean browserLaunched;
    private Button actionButton;
    private RelativeLayout listContainer;
    protected TextView titleView;
    protected TextView emptyView;
    public String hardCodedData = null;
    private boolean menuItemAdded = false;
    public AdController adManager;
    public abstract int getAdSlot();
    
    
    abstract String getScreenTitle();
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                wikiApplication.sectionArray = null;
                wikiApplication.resetApplication(this,true);
                wikiApplication.returnToMenu(this);
                break;
            case 5:
                wikiApplication.facebookSharer.onActivityResult(requestCode,resultCode,data);                
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request the indeterminate progress bar at the top of the screen
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        adManager = new AdController(this);
        if(wikiApplication.facebookAppId != null) {
            if(wikiApplication.facebookSharer == null) wikiApplication.facebookSharer = new FacebookSharer(this);
            else wikiApplication.facebookSharer.setActivity(this);
        }
        // setContentView comes after the requestWindowFeature calls, as Android requires; the
        // lookups below return null if the layout lacks these ids.
        this.setContentView(AttrIds.listLayout);
        listContainer = (RelativeLayout) findViewById(ResourceIds.listContainerId);
        titleView = (TextView) findViewById(ResourceIds.titleViewId);
        actionButton = (Button) findViewById(ResourceIds.actionButtonId);
        listView = getListView();
        emptyView = (TextView) findViewById(ResourceIds.emptyViewId);
        actionButton.setOnClickListener(this);
        // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
        actionButton.setVisibility(View.INVISIBLE);
        listView.setItemsCanFocus(true);
        // When the adapter is empty, the list shows emptyView instead.
        listView.setEmptyView(emptyView);
        listView.setVerticalScrollBarEnabled(true);
        // From the fifth launch on, the scrollbar stays visible instead of fading.
        if(wikiApplication.launchCount >= 5) listView.setScrollbarFadingEnabled(false);
        // On first creation savedInstanceState is null, so the intent extras are read instead,
        // reusing the local variable; with no extras, hardCodedData stays null.
        if(savedInstanceState == null) {
            // fall back to the intent extras
            savedInstanceState = getIntent().getExtras();
            if(savedInstanceState != null) {
                hardCodedData = savedInstanceState.getString("hardCodedData");
            }
        } else {
            hardCodedData = savedInstanceState.getString("hardCodedData");
        }
        if(wikiApplication.debugMemory) Runtime.getRuntime().gc();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return wikiApplication.createDialog(this);
    }
    
    @Override
    protected void onDestroy() {
        // Only the action button is stripped here, whereas the plain base asks subclasses for a
        // list of views.
        actionButton.setBackgroundDrawable(null);
        actionButton.setOnClickListener(null);
        adManager.destroy();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);        
    }
    
    @Override
    protected void onPostResume() {
        super.onPostResume();        
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Same MENU_ITEM_ID rule as _wiki_BonfireActivity: the flag records that the item was ever
        // found, not that it was added, so the item can be added back after removal once
        // attUpgraded turns true.
        if(!menuItemAdded) menuItemAdded = menu.findItem(ResourceIds.MENU_ITEM_ID) != null;
        menu.removeItem(ResourceIds.MENU_ITEM_ID);
        if(wikiApplication.attUpgraded && menuItemAdded) {
            menu.add(Menu.NONE, ResourceIds.MENU_ITEM_ID, menu.size()+1,StringIds.MENU_ITEM_TEXT)
            .setIcon(DrawableIds.MENU_ITEM_ICON);
        }
        return true;
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(getScreenTitle() != null)
            this.setTitle(getScreenTitle());
        // Ads are refreshed on every resume, with this activity passed as the second argument,
        // where the plain base passes itself as the first.
        adManager.showAds(null,this);
        wikiApplication.analyticsTracker.trackPageView(this.getLocalClassName());
        ((wikiApplication)getApplication()).trackActivity(this);
        if(HttpRequestThread.getThreads().size() == 0) {
            setProgressBarIndeterminateVisibility(false);
        }
        AdController.showBannerAd(this);
        AdController.showRevMobAd(this);
        // airpushStarted lives on wikiApplication, so Airpush starts at most once across both base
        // classes.
        if(!wikiApplication.airpushStarted && wikiApplication.isWhiteLabel 
                && wikiApplication.launchCount > 3 && wikiApplication.pushEnabled) {
            wikiApplication.airpush = new Airpush(wikiApplication.instance);        
            wikiApplication.airpush.startPushNotification(false);
            wikiApplication.airpush.startIconAd();
            wikiApplication.airpushStarted = true;
        }
        AdController.showSmartWallAd();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // triedFetching is stored under the key TriedFetching, and hardCodedData under the same
        // key that onCreate reads it back from.
        outState.putBoolean("TriedFetching", triedFetching);
        outState.putString("hardCodedData",hardCodedData);
    }
    
    /* Called when the activity is entering the Started state, when it becomes visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.enableAppCircle();
        // Unlike the plain base, this session start does not call setUseHttps; onStop closes the
        // session.
        FlurryAgent.onStartSession(this, wikiApplication.flurryApiKey);
        if(wikiApplication.pocketChangeEnabled) 
            PocketChange.initialize(this, "YOUR_POCKETCHANGE_APP_ID");
    }
    
    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
