// Stand-in for the consentmanager SDK's OnOpenCallback: told when the consent layer was shown.
package net.consentmanager.sdk.common.callbacks

fun interface OnOpenCallback {
    fun onConsentLayerOpened()
}
