/*
 * Declares the platform operations the shared infinite-scroll code relies on to build ad views
 * inside wrappers and show ads.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal

/**
 * OS-specific implementation needed
 */
interface IR89InfiniteScrollOS {
    fun show(tag: String, adId: Int, itemWrapper: Any)
    /**
     * Returns an Int, the same type show takes as adId.
     */
    fun createAdView(
        tag: String,
        adWrapper: Any,
        lifecycle: BannerEventListenerInternal,
        format: Formats,
        unitId: String
    ) : Int
}
