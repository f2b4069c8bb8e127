// Stand-in for Google Mobile Ads, which is not rebuilt here: only the members viewrashi calls.
package com.google.android.gms.ads;

public class AdError {
}
