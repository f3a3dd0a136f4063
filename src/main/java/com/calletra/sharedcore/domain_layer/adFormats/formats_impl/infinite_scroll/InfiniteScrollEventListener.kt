/*
 * Adapter a publisher extends to hear when a scroll item gets no ad.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
abstract class InfiniteScrollEventListener : InfiniteScrollEventListenerInternal {
    override fun onAdItemFailedToCreate(message: String) {}
}
