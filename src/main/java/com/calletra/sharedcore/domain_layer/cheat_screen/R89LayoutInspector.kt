/*
 * Declares one switch for the view-listing overlay; true shows it.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen

/**
 * Shows or hides the overlay that lists the current screen's views.
 */
interface R89LayoutInspector {
    fun toggleOverlay(enabled: Boolean)
}
