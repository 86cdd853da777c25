// Stand-in for the Google Analytics (v1) SDK's GoogleAnalyticsTracker: lets the app's code run;
// records and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

public final class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) instance = new GoogleAnalyticsTracker();
        return instance;
    }

    public void start(String accountId, int dispatchPeriodSeconds, Context ctx) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String page) {
    }

    public boolean dispatch() {
        return false;
    }
}
