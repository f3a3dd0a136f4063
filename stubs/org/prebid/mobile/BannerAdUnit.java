// Stand-in for Prebid Mobile's BannerAdUnit (header bidding for banners).
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.prebid.mobile.api.data.AdUnitFormat;

/**
 * Sizes, formats and parameters are only kept; unlike the library, none of them shapes a bid
 * request, since none is sent.
 */
public class BannerAdUnit extends AdUnit {
    private final List<int[]> sizes = new ArrayList<>();
    private final EnumSet<AdUnitFormat> formats;
    private BannerParameters bannerParameters;
    private VideoParameters videoParameters;

    public BannerAdUnit(String configId, int width, int height) {
        this(configId, width, height, EnumSet.of(AdUnitFormat.BANNER));
    }

    /** A banner slot bidding for the given formats, e.g. VIDEO for a video ad in the banner. */
    public BannerAdUnit(String configId, int width, int height, EnumSet<AdUnitFormat> formats) {
        super(configId);
        sizes.add(new int[] {width, height});
        this.formats = formats == null ? EnumSet.noneOf(AdUnitFormat.class) : EnumSet.copyOf(formats);
    }

    public void addAdditionalSize(int width, int height) {
        sizes.add(new int[] {width, height});
    }

    public BannerParameters getBannerParameters() { return bannerParameters; }
    public void setBannerParameters(BannerParameters bannerParameters) { this.bannerParameters = bannerParameters; }

    public VideoParameters getVideoParameters() { return videoParameters; }
    public void setVideoParameters(VideoParameters videoParameters) { this.videoParameters = videoParameters; }
}
