// Stand-in for the Google Mobile Ads SDK interface OnPaidEventListener. The stand-in earns nothing, so it is never called.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
