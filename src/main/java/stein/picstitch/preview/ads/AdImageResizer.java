/*
 * Registered as a hierarchy listener on a ViewGroup, so it runs each time a direct child is added
 * there. When that child is a RelativeLayout whose first child is an ImageView, the image gets the
 * stored minimum height and width and is set to FIT_XY. Removals need no handling.
 */
package stein.picstitch.preview.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// Stretches the first image of each added RelativeLayout child to the given minimum size
final class AdImageResizer implements ViewGroup.OnHierarchyChangeListener {

    private final int minHeight;
    private final int minWidth;
    final AdController controller;
    
    AdImageResizer(AdController adController, int minimumHeight, int minimumWidth) {
        this.controller = adController;
        this.minHeight = minimumHeight;
        this.minWidth = minimumWidth;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        if(child instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout)child;
            // Only index 0 is inspected. An empty RelativeLayout yields null here, which fails the
            // instanceof test, so nothing changes.
            if (relativeLayout.getChildAt(0) instanceof ImageView) {
                ImageView imageView = (ImageView) relativeLayout.getChildAt(0);
                imageView.setMinimumHeight(this.minHeight);
                imageView.setMinimumWidth(this.minWidth);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
    }
}
