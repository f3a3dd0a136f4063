// Stand-in for Prebid Mobile's InitializationStatus (outcome of PrebidMobile.initializeSdk).
package org.prebid.mobile.api.data;

/**
 * The library can also report FAILED or SERVER_STATUS_WARNING; this stub never does.
 */
public enum InitializationStatus {
    SUCCEEDED
}
