// Stand-in for the Amazon APS SDK class DTBAdRequest: a header-bidding request; with no bidding service here it
// always completes on the main looper with a no-bid failure.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;

public final class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest(DTBAdNetworkInfo networkInfo) { this.networkInfo = networkInfo; }

    public void setSizes(DTBAdSize... sizes) { this.sizes = sizes; }

    public void loadAd(DTBAdCallback callback) {
        String slots = Arrays.toString(Arrays.stream(sizes).map(s -> s == null ? null : s.getSlotUUID()).toArray());
        new Handler(Looper.getMainLooper()).post(() ->
            callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No bid for slots " + slots + ".")));
    }

    /** Nothing refreshes here, so there is nothing to pause. */
    public void pauseAutoRefresh() {}

    /** Nothing runs after the answer, so there is nothing to stop. */
    public void stop() {}
}
