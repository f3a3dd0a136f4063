/*
 * Lets the consent layer report its progress; a click arrives as one CMPButtonClicks subtype.
 */
package com.calletra.sharedcore.domain_layer.config.consentConfig

/**
 * What the consent layer reports while it runs.
 */
interface CMPEvents {
    fun onCMPButtonClicked(click: CMPButtonClicks)
    fun onCMPOpened()
    fun onCMPClosed()
    fun onCMPNotOpened()
    fun onCMPError(message: String)
}
