// Stand-in for the PocketChange rewards SDK's PocketChange: lets the app's code run; shows nothing.
package com.pocketchange.android;

import android.content.Context;
import android.content.Intent;

public final class PocketChange {

    private PocketChange() {
    }

    public static void initialize(Context context, String appId) {
    }

    /** No reward to display: null, which the app checks before starting it. */
    public static Intent getDisplayRewardIntent() {
        return null;
    }
}
