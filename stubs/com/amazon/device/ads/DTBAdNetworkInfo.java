// Stand-in for the Amazon APS SDK class DTBAdNetworkInfo: the ad network a bid request is for.
package com.amazon.device.ads;

public final class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) { this.adNetwork = adNetwork; }
}
