// Stand-in for the Google Mobile Ads SDK type AdapterStatus (the state of one mediation adapter; the stand-in has none).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
