/*
 * Adapter a publisher extends to receive banner-family events; an instance fits anywhere a
 * BannerEventListenerInternal is taken, such as the outstream's publisher listener.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
abstract class BannerEventListener : BannerEventListenerInternal {
    /**
     * The outstream reports 0, 0 here when it hides.
     */
    override fun onLayoutChange(width: Int, height: Int) {}
    override fun onLoaded() {}
    override fun onFailedToLoad(error: R89LoadError) {}
    override fun onImpression() {}
    override fun onClick() {}
    override fun onClose() {}
    override fun onOpen() {}
}
