/*
 * Receives the AdWhirl layout's callbacks. It keeps the layout, activity and context given at
 * construction alongside the callback method that AdWhirl invokes.
 */
package stein.picstitch.preview.ads;

import android.app.Activity;
import android.content.Context;

import com.adwhirl.AdWhirlLayout;

// AdWhirl callback receiver; the generic callback does nothing
public final class AdWhirlListener implements AdWhirlLayout.AdWhirlInterface {
    
    private Activity activity;
    private Context context;
    private AdWhirlLayout layout;
    
    public AdWhirlListener(AdWhirlLayout layout, Activity activity, Context context) {
        this.layout = layout;
        this.activity = activity;
        this.context = context;
    }
    
    @Override
    public final void adWhirlGeneric() {
    }
}
