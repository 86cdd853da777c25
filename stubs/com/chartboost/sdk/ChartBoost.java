// Stand-in for the ChartBoost SDK's ChartBoost: lets the app's code run; shows nothing.
package com.chartboost.sdk;

import android.content.Context;

public final class ChartBoost {

    private static ChartBoost shared;

    private ChartBoost() {
    }

    /** The app dereferences the result at once, so this never returns null. */
    public static synchronized ChartBoost getSharedChartBoost(Context context) {
        if (shared == null) shared = new ChartBoost();
        return shared;
    }

    public void setAppId(String appId) {
    }

    public void setAppSignature(String appSignature) {
    }

    public void install() {
    }

    public void showInterstitial(String location) {
    }
}
