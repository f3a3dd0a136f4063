// Stand-in for the Amazon APS SDK class DTBAdResponse: a bid response; the stand-in has no bids, so no key-values.
package com.amazon.device.ads;

import java.util.Collections;
import java.util.Map;

public class DTBAdResponse {
    public Map<String, String> getDefaultVideoAdsRequestCustomParams() { return Collections.emptyMap(); }
}
