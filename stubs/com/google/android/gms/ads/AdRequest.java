// Stand-in for Google Mobile Ads, which is not rebuilt here: only the members viewrashi calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
