/*
 * Abstract base for the app's plain screens that ties each Android lifecycle callback to app-wide
 * state kept in static fields of wikiApplication. onCreate records the screen size, creates an
 * AdController for this activity and points the shared FacebookSharer at it. onResume sets the
 * title, logs a page view and, as the subclass hooks shouldShowAds and needsRefresh decide, shows
 * ads and starts Airpush. onStart and onStop open and close a Flurry session. Results for requests
 * 0, 2 and 5 come back through onActivityResult, which updates the title, resets the app or
 * forwards to the sharer.
 */
package stein.picstitch.preview.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.pocketchange.android.PocketChange;
import com.rgbVcXxa.uRnKKzxG70431.Airpush;

import stein.picstitch.preview.DrawableIds;
import stein.picstitch.preview.ResourceIds;
import stein.picstitch.preview.StringIds;
import stein.picstitch.preview.facebook.FacebookSharer;
import stein.picstitch.preview.ads.AdController;
import stein.picstitch.preview.http.HttpRequestThread;
import stein.picstitch.preview.wikiApplication;

public abstract class _wiki_BonfireActivity extends Activity {
    /**
     * Remembers whether the menu ever held MENU_ITEM_ID; onPrepareOptionsMenu removes that item
     * every time, so findItem alone could not tell later.
     */
    private boolean menuItemFound = false;
    public AdController  adManager;
    
    /**
     * Subclass hooks: the ad slot, whether onResume shows ads, whether it refreshes them through
     * adManager, and the title passed to setTitle when it is not null.
     */
    public abstract int getAdSlot();
    
    abstract boolean shouldShowAds();
    
    abstract boolean needsRefresh();
    
    abstract String getScreenTitle();
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle ext = (data != null) ? data.getExtras() : null;
        switch (requestCode) {
            case 0:
                // Request 0 is handled only for RESULT_OK: the returned Entry string becomes the
                // current title, and onResume is called again to rerun the title, tracking and ad
                // steps.
                if (resultCode != Activity.RESULT_OK) break;
                wikiApplication.setCurrentTitle(this,ext.getString("Entry"));
                onResume();
                break;
            case 5:
                // Forwards the result to the shared facebookSharer. This assumes onCreate created it,
                // which happens only when facebookAppId was non-null.
                wikiApplication.facebookSharer.onActivityResult(requestCode,resultCode,data);                
                break;
            case 2:
                // Request 2 drops the cached sectionArray before resetting the app and returning
                // to the menu.
                wikiApplication.sectionArray = null;
                wikiApplication.resetApplication(this,true);
                wikiApplication.returnToMenu(this);
                break;
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set; both the indeterminate
        // spinner and the progress bar are enabled.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_PROGRESS);
        Display display = getWindowManager().getDefaultDisplay();
        // Screen size goes into shared static fields, so the display of the most recently created
        // activity decides the values.
        wikiApplication.screenWidth = display.getWidth();
        wikiApplication.screenHeight = display.getHeight();
        adManager = new AdController(this);
        if(wikiApplication.facebookAppId != null) {
            // All activities share one FacebookSharer; a later activity points it at itself with
            // setActivity instead of creating another.
            if(wikiApplication.facebookSharer == null) wikiApplication.facebookSharer = new FacebookSharer(this);
            else wikiApplication.facebookSharer.setActivity(this);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return wikiApplication.createDialog(this);
    }
    
    @Override
    protected void onDestroy() {
        // Subclasses name the views to strip; a null array and null entries are skipped.
        View[] viewsToRecycle = getViewsToRecycle();
        if(viewsToRecycle != null) {
            for(View v : viewsToRecycle) {
                if(v != null) {
                    // Detach drawables and listeners so the views can be collected
                    v.setBackgroundDrawable(null);
                    v.setOnClickListener(null);
                } 
            }
        }
        adManager.destroy();
        Runtime.getRuntime().gc();
        super.onDestroy();
    }
    
    abstract View[] getViewsToRecycle();
    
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
        // Example: the first call finds the item in the inflated menu, sets the flag and removes
        // it. With attUpgraded false the item stays gone, and a later call after the upgrade still
        // adds it back because the flag is kept. The order value menu.size()+1 places it after the
        // existing items.
        if(!menuItemFound) menuItemFound = menu.findItem(ResourceIds.MENU_ITEM_ID) != null;
        menu.removeItem(ResourceIds.MENU_ITEM_ID);
        if(wikiApplication.attUpgraded && menuItemFound) {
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
        if(needsRefresh()) adManager.showAds(this,null);
        // Each resume logs a page view under the activity's local class name and registers this
        // activity with the application object.
        wikiApplication.analyticsTracker.trackPageView(this.getLocalClassName());
        ((wikiApplication)getApplication()).trackActivity(this);
        // The title spinner is hidden only when no HttpRequestThread is pending; otherwise it is
        // left as it is.
        if(HttpRequestThread.getThreads().size() == 0) {
            setProgressBarIndeterminateVisibility(false);
        }
        if(shouldShowAds()) {
            AdController.showBannerAd(this);
        }
        if(shouldShowAds()) {
            AdController.showRevMobAd(this);
        }
        
        // Airpush starts at most once per process: airpushStarted is set true afterwards and this
        // condition checks it.
        if(shouldShowAds() && !wikiApplication.airpushStarted && wikiApplication.isWhiteLabel
                && wikiApplication.launchCount > 3 && wikiApplication.pushEnabled) {
            wikiApplication.airpush = new Airpush(wikiApplication.instance);     
            wikiApplication.airpush.startPushNotification(false);
            wikiApplication.airpush.startIconAd();
            wikiApplication.airpushStarted = true;
        }
        
        if(shouldShowAds()) {
            AdController.showSmartWallAd();        
        }
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    
    
    /* Called when the activity is entering the Started state, when it becomes visible to the user. */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.enableAppCircle();
        // Each Flurry session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, wikiApplication.flurryApiKey);
        FlurryAgent.setUseHttps(true);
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
