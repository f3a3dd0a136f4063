// Stand-in for the consentmanager SDK's OnButtonClickedCallback: told when a consent-layer button
// was used.
package net.consentmanager.sdk.common.callbacks

import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent

fun interface OnButtonClickedCallback {
    fun onButtonClicked(event: CmpButtonEvent)
}
