// Stand-in for the Google Mobile Ads SDK class AdRequest (+ Builder): keeps the content URLs, custom targeting
// and network extras set on it so they can be read back and logged.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String contentUrl;
    private final List<String> neighboringContentUrls;
    private final Map<Class<?>, Bundle> networkExtras;
    private final Bundle customTargeting = new Bundle();

    protected AdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
        neighboringContentUrls = new ArrayList<>(builder.neighboringContentUrls);
        networkExtras = new LinkedHashMap<>(builder.networkExtras);
    }

    public String getContentUrl() { return contentUrl; }
    public List<String> getNeighboringContentUrls() { return neighboringContentUrls; }
    public Bundle getCustomTargeting() { return customTargeting; }
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) { return networkExtras.get(adapterClass); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{contentUrl=" + contentUrl + ", neighboringContentUrls="
            + neighboringContentUrls + ", customTargeting=" + customTargeting + ", networkExtras=" + networkExtras + "}";
    }

    public static class Builder {
        private String contentUrl;
        private final List<String> neighboringContentUrls = new ArrayList<>();
        private final Map<Class<?>, Bundle> networkExtras = new LinkedHashMap<>();

        public Builder setContentUrl(String contentUrl) {
            // No checks here, whereas the SDK's builder throws on a null or empty content URL, or
            // on one longer than 512 characters.
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setNeighboringContentUrls(List<String> urls) {
            neighboringContentUrls.clear();
            neighboringContentUrls.addAll(urls);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() { return new AdRequest(this); }
    }
}
