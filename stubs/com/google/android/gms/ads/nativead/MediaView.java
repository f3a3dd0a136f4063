// Stand-in for the Google Mobile Ads SDK class MediaView: a FrameLayout showing the media as a placeholder (one colour and "Ad").
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.StandIn;

public final class MediaView extends FrameLayout {
    public MediaView(Context context) { super(context); }

    public void setMediaContent(MediaContent mediaContent) {
        removeAllViews();
        // Any non-null content shows the same placeholder here, while the SDK draws the ad's image
        // or video.
        if (mediaContent != null) addView(StandIn.placeholder(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
