// Stand-in for the RevMob SDK's RevMob: lets the app's code run; shows nothing.
package com.revmob;

import android.app.Activity;

public final class RevMob {

    private RevMob() {
    }

    public static RevMob start(Activity activity, String appId) {
        return new RevMob();
    }

    public void showPopup(Activity activity, String placementId) {
    }
}
