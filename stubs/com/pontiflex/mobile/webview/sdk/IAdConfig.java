// Stand-in for the Pontiflex SDK's IAdConfig: lets the app's code run; shows nothing.
package com.pontiflex.mobile.webview.sdk;

public interface IAdConfig {
    void setWithSingleOffer(boolean withSingleOffer);
}
