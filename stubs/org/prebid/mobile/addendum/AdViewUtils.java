// Stand-in for Prebid Mobile's AdViewUtils. No Prebid creative is ever rendered here, so the size
// search always fails, synchronously.
package org.prebid.mobile.addendum;

import android.view.View;

public final class AdViewUtils {
    private AdViewUtils() {}

    public interface PbFindSizeListener {
        void success(int width, int height);
        void failure(PbFindSizeError error);
    }

    /**
     * The library can report success with the creative's size; here every call fails before
     * returning.
     */
    public static void findPrebidCreativeSize(View adView, PbFindSizeListener listener) {
        if (listener == null) return;
        if (adView == null) {
            listener.failure(new PbFindSizeError(PbFindSizeError.NO_VIEW, "adView is null"));
        } else {
            listener.failure(new PbFindSizeError(PbFindSizeError.NO_PREBID_CREATIVE,
                    "no Prebid creative in " + adView.getClass().getSimpleName()));
        }
    }
}
