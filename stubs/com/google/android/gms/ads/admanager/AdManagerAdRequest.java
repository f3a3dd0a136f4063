// Stand-in for the Google Mobile Ads SDK class AdManagerAdRequest (+ Builder): an Ad Manager request, kept like AdRequest.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import java.util.List;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Builder builder) { super(builder); }

    public static final class Builder extends AdRequest.Builder {
        @Override
        public Builder setContentUrl(String contentUrl) {
            super.setContentUrl(contentUrl);
            return this;
        }

        @Override
        public Builder setNeighboringContentUrls(List<String> urls) {
            super.setNeighboringContentUrls(urls);
            return this;
        }

        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            super.addNetworkExtrasBundle(adapterClass, extras);
            return this;
        }

        @Override
        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
