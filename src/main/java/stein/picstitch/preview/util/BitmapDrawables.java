package stein.picstitch.preview.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Wraps bitmaps as drawables sized for the given resources' screen density.
 */
public final class BitmapDrawables {

	public static Drawable toDrawable(Resources resources, Bitmap bitmap) {
		// Passing resources sets the drawable's density from them, so the bitmap is not drawn at
		// the default density.
		return new BitmapDrawable(resources, bitmap);
	}
}
