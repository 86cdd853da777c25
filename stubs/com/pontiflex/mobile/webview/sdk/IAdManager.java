// Stand-in for the Pontiflex SDK's IAdManager: lets the app's code run; shows nothing.
package com.pontiflex.mobile.webview.sdk;

public interface IAdManager {
    IAdConfig getAdConfig();

    boolean hasValidRegistrationData();

    void showAd(IAdConfig config);
}
