// Stand-in for Prebid Mobile's VideoParameters (OpenRTB video signals of an ad unit).
// Numbers are boxed so Kotlin can both assign the properties and call the setters, with nulls.
package org.prebid.mobile;

import java.util.List;

public class VideoParameters {
    /**
     * The mimes are kept but can't be read back, because this stub has no getMimes, unlike Prebid
     * Mobile.
     */
    private final List<String> mimes;
    private Signals.Placement placement;
    private Signals.Plcmt plcmt;
    private List<Signals.Api> api;
    private Integer maxBitrate;
    private Integer minBitrate;
    private Integer maxDuration;
    private Integer minDuration;
    private List<Signals.PlaybackMethod> playbackMethod;
    private List<Signals.Protocols> protocols;

    public VideoParameters(List<String> mimes) {
        this.mimes = mimes;
    }

    public Signals.Placement getPlacement() { return placement; }
    public void setPlacement(Signals.Placement placement) { this.placement = placement; }

    public Signals.Plcmt getPlcmt() { return plcmt; }
    public void setPlcmt(Signals.Plcmt plcmt) { this.plcmt = plcmt; }

    public List<Signals.Api> getApi() { return api; }
    public void setApi(List<Signals.Api> api) { this.api = api; }

    public Integer getMaxBitrate() { return maxBitrate; }
    public void setMaxBitrate(Integer maxBitrate) { this.maxBitrate = maxBitrate; }

    public Integer getMinBitrate() { return minBitrate; }
    public void setMinBitrate(Integer minBitrate) { this.minBitrate = minBitrate; }

    public Integer getMaxDuration() { return maxDuration; }
    public void setMaxDuration(Integer maxDuration) { this.maxDuration = maxDuration; }

    public Integer getMinDuration() { return minDuration; }
    public void setMinDuration(Integer minDuration) { this.minDuration = minDuration; }

    public List<Signals.PlaybackMethod> getPlaybackMethod() { return playbackMethod; }
    public void setPlaybackMethod(List<Signals.PlaybackMethod> playbackMethod) { this.playbackMethod = playbackMethod; }

    public List<Signals.Protocols> getProtocols() { return protocols; }
    public void setProtocols(List<Signals.Protocols> protocols) { this.protocols = protocols; }
}
