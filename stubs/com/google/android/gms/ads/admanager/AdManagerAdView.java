// Stand-in for the Google Mobile Ads SDK class AdManagerAdView: an Ad Manager banner view taking several sizes
// (the first one is loaded; see BaseAdView).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) { super(context); }

    public void setAdSizes(AdSize... adSizes) { setSizes(adSizes); }
}
