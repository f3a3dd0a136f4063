/*
 * Declares the platform outstream banner: configure it with a listener, GAM unit, size, Prebid
 * config ID and custom key-values, then load it, read its view, and destroy or invalidate it.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal

/**
 * Platform outstream banner ad object.
 */
interface IR89OutstreamOS {
    fun configureAdObject(
        internalEventListener: BannerEventListenerInternal,
        gamUnitId: String,
        width: Int,
        height: Int,
        pbConfigId: String,
        customKeyValues: Map<String, String>
    )

    fun loadAd(tag: String)
    /**
     * Returns Any, so callers must cast it to the platform's view type.
     */
    fun getView(): Any
    fun getViewId(): String
    fun destroy()
    fun invalidate()
}
