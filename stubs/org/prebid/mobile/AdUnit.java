// Stand-in for Prebid Mobile's AdUnit (header bidding), which no registry here serves.
// There is no Prebid Server to ask, so fetchDemand always completes without bids.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.models.AdPosition;

public abstract class AdUnit {
    protected final AdUnitConfiguration configuration = new AdUnitConfiguration();
    private final String configId;
    private String pbAdSlot;
    private String gpid;
    private boolean autoRefreshStopped;
    private boolean destroyed;

    protected AdUnit(String configId) {
        this.configId = configId;
    }

    public String getPbAdSlot() { return pbAdSlot; }
    public void setPbAdSlot(String pbAdSlot) { this.pbAdSlot = pbAdSlot; }

    public String getGpid() { return gpid; }
    public void setGpid(String gpid) { this.gpid = gpid; }

    public AdPosition getAdPosition() { return configuration.getAdPosition(); }
    public void setAdPosition(AdPosition adPosition) { configuration.setAdPosition(adPosition); }

    public AdUnitConfiguration getConfiguration() { return configuration; }

    /**
     * Completes on the main looper. No key values are ever added to adObject, since no bid can be
     * had here.
     */
    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        // Unlike the library, which asks Prebid Server and may add targeting keywords to adObject,
        // this stub sends nothing: an empty or null config id gives INVALID_CONFIG_ID, all else
        // NO_BIDS.
        final ResultCode result = (configId == null || configId.isEmpty())
                ? ResultCode.INVALID_CONFIG_ID
                : ResultCode.NO_BIDS;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onComplete(result);
        });
    }

    public void stopAutoRefresh() { autoRefreshStopped = true; }

    public void destroy() {
        autoRefreshStopped = true;
        destroyed = true;
    }
}
