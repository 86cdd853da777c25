// Stand-in for the RevMob SDK's RevMob: lets the app's code run; shows nothing.
package com.revmob;

import android.app.Activity;

public final class RevMob {

    private RevMob() {
    }

    public static RevMob start(Activity activity, String appId) {
        return new RevMob();
    }

    /** Test-only: how many popups the app has asked for (a popup leaves no other trace). */
    public static int popupsShown;

    public void showPopup(Activity activity, String placementId) {
        popupsShown++;
    }
}
