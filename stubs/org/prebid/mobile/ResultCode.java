// Stand-in for Prebid Mobile's ResultCode (outcome of AdUnit.fetchDemand).
package org.prebid.mobile;

/**
 * The library has more codes, SUCCESS among them, so fetchDemand here never succeeds.
 */
public enum ResultCode {
    NO_BIDS,
    INVALID_CONFIG_ID
}
