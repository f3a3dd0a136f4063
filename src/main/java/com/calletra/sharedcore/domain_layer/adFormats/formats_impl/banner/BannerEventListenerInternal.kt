/*
 * Contract the banner-family formats call into, both for their internal handler and for the
 * publisher's listener.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

/**
 * Banner events: the basic and open events, plus layout changes and the close button.
 */
interface BannerEventListenerInternal : BasicEventListener, OpenEventListener {
    /**
     * The outstream filters out repeated sizes before the publisher hears them.
     */
    fun onLayoutChange(width: Int, height: Int)
    fun onClose()
}
