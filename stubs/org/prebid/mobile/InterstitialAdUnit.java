// Stand-in for Prebid Mobile's InterstitialAdUnit (header bidding for interstitials).
package org.prebid.mobile;

import java.util.EnumSet;

import org.prebid.mobile.api.data.AdUnitFormat;

public class InterstitialAdUnit extends AdUnit {
    private final EnumSet<AdUnitFormat> formats;
    private BannerParameters bannerParameters;
    private VideoParameters videoParameters;

    /**
     * Formats are copied and kept but never read, whereas the library builds its bid request from
     * them.
     */
    public InterstitialAdUnit(String configId, EnumSet<AdUnitFormat> formats) {
        super(configId);
        this.formats = formats == null ? EnumSet.noneOf(AdUnitFormat.class) : EnumSet.copyOf(formats);
    }

    public BannerParameters getBannerParameters() { return bannerParameters; }
    public void setBannerParameters(BannerParameters bannerParameters) { this.bannerParameters = bannerParameters; }

    public VideoParameters getVideoParameters() { return videoParameters; }
    public void setVideoParameters(VideoParameters videoParameters) { this.videoParameters = videoParameters; }
}
