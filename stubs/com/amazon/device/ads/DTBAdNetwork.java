// Stand-in for the Amazon APS SDK enum DTBAdNetwork.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    GOOGLE_AD_MANAGER
}
