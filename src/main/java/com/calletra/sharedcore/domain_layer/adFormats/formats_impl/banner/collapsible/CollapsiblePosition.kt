package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible

/**
 * Collapsible banner ad position.
 */
enum class CollapsiblePosition {
    /**
     * Collapsible banner ad in top position.
     */
    TOP,

    /**
     * Collapsible banner ad in bottom position.
     */
    BOTTOM
}
