/*
 * Adapts the platform-neutral infinite scroll to Android views. The shared base class supplies the
 * item ad wrappers, and createChildAd narrows each one to a ViewGroup and hands it, with the
 * format, config and lifecycle, to the injected builder.
 */
package com.calletra.sharedcore.os_layer.formats_impl.infinite_scroll

import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/**
 * Builds, configures and loads a banner or outstream child ad inside an item's ad wrapper; null
 * when it cannot.
 */
typealias InfiniteScrollChildAdBuilder = (
    format: Formats,
    adConfig: AdUnitConfigData,
    itemAdWrapper: ViewGroup,
    lifecycle: BannerEventListenerInternal?,
) -> R89AdObject?

/**
 * The infinite scroll whose items the publisher hands over one by one
 * (getInfiniteScrollAdForIndex / hideInfiniteScrollAdForIndex). An item's ad wrapper must be a
 * ViewGroup.
 */
class R89InfiniteScrollAndroidImpl(
    private val childAdBuilder: InfiniteScrollChildAdBuilder,
) : R89InfiniteScroll() {

    // A wrapper that is not a ViewGroup yields null, and the builder is never called.
    override fun createChildAd(
        itemAdWrapper: Any,
        format: Formats,
        adConfig: AdUnitConfigData,
        lifecycle: BannerEventListenerInternal?,
    ): R89AdObject? = (itemAdWrapper as? ViewGroup)?.let { childAdBuilder(format, adConfig, it, lifecycle) }
}
