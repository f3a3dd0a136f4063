// Stand-in for Prebid Mobile's RewardedVideoAdUnit (header bidding for rewarded video).
package org.prebid.mobile;

public class RewardedVideoAdUnit extends AdUnit {
    private VideoParameters videoParameters;

    public RewardedVideoAdUnit(String configId) {
        super(configId);
    }

    public VideoParameters getVideoParameters() { return videoParameters; }
    public void setVideoParameters(VideoParameters videoParameters) { this.videoParameters = videoParameters; }
}
