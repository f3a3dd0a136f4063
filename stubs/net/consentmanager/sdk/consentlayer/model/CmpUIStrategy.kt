// Stand-in for the consentmanager SDK's CmpUIStrategy (how the consent layer is presented).
package net.consentmanager.sdk.consentlayer.model

enum class CmpUIStrategy {
    ACTIVITY,
}
