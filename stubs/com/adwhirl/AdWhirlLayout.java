// Stand-in for the AdWhirl SDK's AdWhirlLayout: lets the app's code run; shows nothing.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

    /** Callback interface the app's AdWhirlListener implements. */
    public interface AdWhirlInterface {
        void adWhirlGeneric();
    }

    /** The real SDK's constructor (a RelativeLayout needs one); the key is not used. */
    public AdWhirlLayout(Activity context, String keyAdWhirl) {
        super(context);
    }

    /** No ad ever arrives, so the interface is never called. */
    public void setAdWhirlInterface(AdWhirlInterface adWhirlInterface) {
    }
}
