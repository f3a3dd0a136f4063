// Stand-in for the consentmanager SDK's OnCloseCallback: told when the consent layer was closed.
package net.consentmanager.sdk.common.callbacks

fun interface OnCloseCallback {
    fun onConsentLayerClosed()
}
