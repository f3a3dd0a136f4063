// Stand-in for Prebid Mobile's OnCompleteListener (result of AdUnit.fetchDemand).
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
