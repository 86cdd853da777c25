// Stand-in for the Airpush SDK's Airpush (push, icon and smart-wall ads): lets the app's code run; shows nothing.
package com.rgbVcXxa.uRnKKzxG70431;

import android.content.Context;

public final class Airpush {

    public Airpush(Context context) {
    }

    public void startPushNotification(boolean testMode) {
    }

    public void startIconAd() {
    }

    public void startSmartWallAd() {
    }
}
