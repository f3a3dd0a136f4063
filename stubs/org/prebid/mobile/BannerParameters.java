// Stand-in for Prebid Mobile's BannerParameters (OpenRTB banner signals of an ad unit).
package org.prebid.mobile;

import java.util.List;

public class BannerParameters {
    private List<Signals.Api> api;

    public List<Signals.Api> getApi() { return api; }
    public void setApi(List<Signals.Api> api) { this.api = api; }
}
