// Stand-in for the consentmanager SDK's OnErrorCallback: told when the consent layer failed.
package net.consentmanager.sdk.common.callbacks

import net.consentmanager.sdk.common.CmpError

fun interface OnErrorCallback {
    fun onErrorOccurred(type: CmpError, message: String)
}
