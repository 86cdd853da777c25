// Stand-in for the Flurry SDK's FlurryAgent (analytics and AppCircle ads): lets the app's code run; sends and shows nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void enableAppCircle() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void onEndSession(Context context) {
    }
}
