/*
 * Type the infinite scroll keeps as its generalEventListener.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

/**
 * Infinite scroll events that concern the scroll as a whole, not one of its ads.
 */
interface InfiniteScrollEventListenerInternal {
    /**
     * Receives the message that getAdForIndex logs.
     */
    fun onAdItemFailedToCreate(message: String)
}
