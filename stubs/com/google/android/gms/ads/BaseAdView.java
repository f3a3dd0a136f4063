// Stand-in for the Google Mobile Ads SDK class BaseAdView: a banner view. A load with a non-blank ad unit id
// shows a placeholder of the first ad size (one colour and "Ad") and reports loaded, then an impression once shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private AdSize[] adSizes = new AdSize[0];
    private AdSize loadedSize;
    private boolean impressionPending;
    private boolean destroyed;

    protected BaseAdView(Context context) { super(context); }

    public String getAdUnitId() { return adUnitId; }
    /**
     * The SDK's AdView throws IllegalStateException if the ad unit id is set a second time; this
     * stub just replaces it.
     */
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }
    public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
    /**
     * Nothing in this stub ever calls this listener, whereas the SDK reports paid events to it.
     */
    public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

    /** The size of the loaded ad; before a load, the first size set (null if none). */
    public AdSize getAdSize() { return loadedSize != null ? loadedSize : adSizes.length > 0 ? adSizes[0] : null; }

    /**
     * Likewise, the SDK allows the ad size to be set only once; here a new size replaces the old
     * one, even on a loaded ad.
     */
    public void setAdSize(AdSize adSize) { setSizes(adSize); }

    protected void setSizes(AdSize... sizes) {
        adSizes = sizes.clone();
        if (loadedSize != null && sizes.length > 0) loadedSize = sizes[0];
        requestLayout();
    }

    public void loadAd(AdRequest request) {
        String unitId = adUnitId;
        StandIn.post(() -> {
            if (destroyed) return;
            LoadAdError error = StandIn.unitIdError(unitId);
            if (error == null && adSizes.length == 0) {
                error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "The ad size must be set before loadAd is called.", StandIn.DOMAIN);
            }
            if (error != null) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
                return;
            }
            loadedSize = adSizes[0];
            removeAllViews();
            addView(StandIn.placeholder(getContext()));
            impressionPending = true;
            if (adListener != null) adListener.onAdLoaded();
            recordImpression();
        });
    }

    public void destroy() {
        destroyed = true;
        impressionPending = false;
        removeAllViews();
    }

    private void recordImpression() {
        if (!impressionPending || !isShown()) return;
        impressionPending = false;
        if (adListener != null) adListener.onAdImpression();
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) post(this::recordImpression);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (getChildCount() > 0 && loadedSize != null) {
            width = StandIn.px(getContext(), loadedSize.getWidth());
            height = StandIn.px(getContext(), loadedSize.getHeight());
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) return;
        View child = getChildAt(0);
        int x = (right - left - child.getMeasuredWidth()) / 2;
        int y = (bottom - top - child.getMeasuredHeight()) / 2;
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }
}
