// Stand-in for the Google Mobile Ads SDK class AdInspectorError: the error the ad inspector may report on close.
package com.google.android.gms.ads;

public final class AdInspectorError extends AdError {
    private AdInspectorError(int code, String message, String domain) { super(code, message, domain); }
}
