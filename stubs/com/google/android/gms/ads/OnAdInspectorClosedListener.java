// Stand-in for the Google Mobile Ads SDK interface OnAdInspectorClosedListener; the error is null on a plain close.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
