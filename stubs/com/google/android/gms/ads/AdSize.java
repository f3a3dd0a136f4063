// Stand-in for the Google Mobile Ads SDK class AdSize: a width and height in dp, with the adaptive sizes
// computed from the given width and the screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unlike the SDK's AdSize, this one overrides neither equals nor hashCode, so two sizes with the
 * same width and height compare unequal.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /** The given width, and the given maximum height as the height. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    /** The given width, and the screen height in the current orientation as the maximum height. */
    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, screenHeightDp(context));
    }

    /** The given width, and the 320x50 ratio height kept between 50 and 90 dp and within 15% of the screen height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.min(Math.round(width * 50f / 320), Math.min(90, screenHeightDp(context) * 15 / 100));
        return new AdSize(width, Math.max(50, height));
    }

    private static int screenHeightDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }
}
