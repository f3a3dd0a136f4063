// Stand-in for Prebid Mobile's BannerAdUnit (header bidding for banners).
package org.prebid.mobile;

import java.util.ArrayList;
import java.util.List;

public class BannerAdUnit extends AdUnit {
    private final List<int[]> sizes = new ArrayList<>();
    private BannerParameters bannerParameters;

    public BannerAdUnit(String configId, int width, int height) {
        super(configId);
        sizes.add(new int[] {width, height});
    }

    public void addAdditionalSize(int width, int height) {
        sizes.add(new int[] {width, height});
    }

    /** Each entry is {width, height}; the constructor's size comes first. */
    public List<int[]> getSizes() { return new ArrayList<>(sizes); }

    public BannerParameters getBannerParameters() { return bannerParameters; }
    public void setBannerParameters(BannerParameters bannerParameters) { this.bannerParameters = bannerParameters; }
}
