// Stand-in for the Amazon APS SDK enum MRAIDPolicy.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
