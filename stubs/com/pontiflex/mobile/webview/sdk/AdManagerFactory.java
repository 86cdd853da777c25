// Stand-in for the Pontiflex SDK's AdManagerFactory: returns an ad manager that has no
// registration data and shows nothing.
package com.pontiflex.mobile.webview.sdk;

import android.app.Application;

public final class AdManagerFactory {

    private AdManagerFactory() {
    }

    /** The app dereferences the manager and its config at once, so neither is null. */
    public static IAdManager createInstance(Application application) {
        final IAdConfig config = new IAdConfig() {
            public void setWithSingleOffer(boolean withSingleOffer) {
            }
        };
        return new IAdManager() {
            public IAdConfig getAdConfig() {
                return config;
            }

            public boolean hasValidRegistrationData() {
                return false;
            }

            public void showAd(IAdConfig c) {
            }
        };
    }
}
