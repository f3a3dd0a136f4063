// Stand-in for the consentmanager SDK's OnNotOpenedCallback: told when the consent layer was not
// shown because a choice is already stored.
package net.consentmanager.sdk.common.callbacks

fun interface OnNotOpenedCallback {
    fun onConsentLayerNotOpened()
}
