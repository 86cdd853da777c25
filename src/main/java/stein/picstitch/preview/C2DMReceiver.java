/*
 * Handles cloud push callbacks: it logs registration and errors, and in onMessage turns a message
 * into a status bar notification. onMessage first rebuilds the shared wikiApplication state from
 * the application context. It then reads the "payload" extra, which holds fields split on the
 * literal "|||". Standard builds take five fields describing a ranked item and open the main menu.
 * White-label builds take a title, a text and an optional link. Both branches share the same
 * notification setup and post it under id 0.
 */
package stein.picstitch.preview;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import stein.picstitch.preview.activity.wiki_MainMenu;
import stein.picstitch.preview.model.RankedItem;
import stein.picstitch.preview.util.UrlUtils;

public class C2DMReceiver extends C2DMBaseReceiver {
    
    public C2DMReceiver () {
        // The base class is given the sender account string that push messages are expected from.
        super("push-sender@mail.example");
    }

    @Override
    public final void onRegistered() {
        // Records the registration as an analytics event, labelled with the current site id and
        // language.
        wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "onRegistered", Integer.toString(wikiApplication.siteId), wikiApplication.languageId);
    }
    
    /**
     * Called when a cloud message has been received.
     */
    @Override
    protected final void onMessage(final Context context, final Intent intent) {
      // Stays null when the intent carries no extras. Split then throws a NullPointerException
      // inside the try below, so the method logs and returns without posting a notification.
      String payload = null;
      Bundle extras = intent.getExtras();
      if (extras != null) {
        payload = extras.getString("payload");
      }

      // These three calls run before any wikiApplication field is read further down, including the
      // tracker, aotdEnabled and isWhiteLabel.
      wikiApplication.initialize(context.getApplicationContext(), false);
      wikiApplication.loadPreferences(context.getApplicationContext());
      wikiApplication.refreshState(context.getApplicationContext());
      wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "C2DMReceiver.onMessage", Integer.toString(wikiApplication.siteId), wikiApplication.languageId);
      
      if (wikiApplication.aotdEnabled) {
        
        Notification notification;
        String notificationText;
        String notificationTitle;
        PendingIntent contentIntent;
        
        if (!wikiApplication.isWhiteLabel) {
          RankedItem rankedItem = new RankedItem();
          
          try {
            // \Q...\E makes the three pipes a literal separator rather than regex alternation. For
            // example, "2|||Name|||Sum|||thumb|||1.5" yields five parts.
            String[] parts = payload.split("\\Q|||\\E");
            
            // A payload with fewer than five parts, or a non-numeric first or fifth part, throws
            // here. The catch then logs, tracks the exception and returns with no notification.
            rankedItem.languageIndex        = Integer.parseInt(parts[0]);
            rankedItem.name            = parts[1];
            rankedItem.summary           = parts[2];
            rankedItem.thumbnailUrl            = parts[3];
            rankedItem.aspectRatio           = Float.parseFloat(parts[4]);
          } catch (Exception e) {
            Log.e("fanapp", "C2DMReceiver.onMessage: " + e);
            wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "C2DMReceiver.onMessage got exception", e.toString(), wikiApplication.languageId);
            return;
          }
          
          // The ticker line is built from two string resources joined by ": ". The item name
          // becomes the title.
          notificationText = context.getString(StringIds.notificationTickerTitle) + ": " + context.getString(StringIds.notificationTickerText);
          notificationTitle = rankedItem.name;
          
          notification = new Notification(DrawableIds.notificationIcon, notificationText, System.currentTimeMillis());
          // FLAG_AUTO_CANCEL makes the notification go away once the user taps it.
          notification.flags = Notification.FLAG_AUTO_CANCEL;
          
          Intent resultIntent = new Intent(this, wiki_MainMenu.class);
          resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          resultIntent.putExtra("GA_event_label", rankedItem.name);
          resultIntent.putExtra("RealTitle", rankedItem.name);
          
          // The request code is the item name's stableId cast to int. PendingIntents for names
          // whose codes differ therefore stay separate instead of matching each other.
          contentIntent = PendingIntent.getActivity(this, (int) UrlUtils.stableId(rankedItem.name), resultIntent, 0);
        } else {
          String[] parts = null;
          String link = null;
      
          try {
            parts = payload.split("\\Q|||\\E");
              
            int length = parts.length;
            // Missing fields become null instead of throwing. "Hi|||Body" gives title "Hi", text
            // "Body" and link null. Only a null payload reaches the catch.
            notificationTitle = length > 0 ? parts[0] : null;
            notificationText = length > 1 ? parts[1] : null;
            link               = length > 2 ? parts[2] : null;
          } catch (Exception e) {
            Log.e("fanapp", "C2DMReceiver.onMessage: " + e + ". " + payload + " " + (parts != null ? parts.length : 0));
            
            wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "C2DMReceiver.onMessage got exception", e.toString(), wikiApplication.languageId);
            return;
          }
            
          notification = new Notification(DrawableIds.notificationIcon, notificationText, System.currentTimeMillis());
          notification.flags = Notification.FLAG_AUTO_CANCEL;
            
          Intent resultIntent;
          // A link of zero or one character counts as absent, so the tap falls back to the main
          // menu.
          if (link != null && link.length() > 1) {
            resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
          } else {
            resultIntent = new Intent(this, wiki_MainMenu.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("GA_event_label", Integer.toString(wikiApplication.siteId));
          }
          contentIntent = PendingIntent.getActivity(this, (int) UrlUtils.stableId(notificationText), resultIntent, 0);
        }
              
        // Fills in the title, text and tap action shown when the notification is expanded.
        notification.setLatestEventInfo(this, notificationTitle, notificationText, contentIntent);
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        
        // Every message is posted with id 0, so a new one replaces any notification still showing
        // from an earlier message.
        wikiApplication.notificationManager.notify(0, notification);
        wikiApplication.analyticsTracker.trackEvent("C2DMReceiver", "onMessage", Integer.toString(wikiApplication.siteId), wikiApplication.languageId);
      }
    }
  
    @Override
    public final void onError(final String s) {
        // Registration errors are only logged, with no retry or analytics event.
        Log.e("C2DM", "Wiki2: Error occured!!! " + s);
    }
}
