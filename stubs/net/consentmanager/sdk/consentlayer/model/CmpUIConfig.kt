// Stand-in for the consentmanager SDK's CmpUIConfig: shared settings for how the consent layer is
// shown.
package net.consentmanager.sdk.consentlayer.model

object CmpUIConfig {
    /** When true, the back button cannot dismiss the consent layer. */
    var activityPreventBackPress: Boolean = false
    var uiStrategy: CmpUIStrategy = CmpUIStrategy.ACTIVITY
}
