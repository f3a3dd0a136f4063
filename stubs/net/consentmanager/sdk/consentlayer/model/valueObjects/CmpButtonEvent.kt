// Stand-in for the consentmanager SDK's CmpButtonEvent (which consent-layer button was used).
package net.consentmanager.sdk.consentlayer.model.valueObjects

enum class CmpButtonEvent {
    AcceptAll,
    RejectAll,
    Save,
    Close,
}
