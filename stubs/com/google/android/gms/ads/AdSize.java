// Stand-in for Google Mobile Ads, which is not rebuilt here: only the members viewrashi calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp; the anchored adaptive size keeps the given width at a plain 50 dp height. */
public class AdSize {

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
