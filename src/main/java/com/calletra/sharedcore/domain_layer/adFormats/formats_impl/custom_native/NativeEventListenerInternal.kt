/*
 * Listener contract for native ads. It is a separate type from the banner one even though the
 * callbacks match, so one cannot be passed in place of the other.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

/**
 * Native ad events: the basic and open events, plus layout changes and closing.
 */
interface NativeEventListenerInternal : BasicEventListener, OpenEventListener {
    fun onLayoutChange(width: Int, height: Int)
    fun onClose()
}
