// Stand-in for Prebid Mobile's AdUnitConfiguration (settings held by an AdUnit).
package org.prebid.mobile.configuration;

import org.prebid.mobile.rendering.models.AdPosition;

public class AdUnitConfiguration {
    private AdPosition adPosition = AdPosition.UNDEFINED;

    public AdPosition getAdPosition() { return adPosition; }
    public void setAdPosition(AdPosition adPosition) {
        this.adPosition = adPosition == null ? AdPosition.UNDEFINED : adPosition;
    }
}
