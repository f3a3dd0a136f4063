// Stand-in for the consentmanager SDK's CmpConfig: the shared settings object the caller fills in
// before creating the CmpManager.
package net.consentmanager.sdk.consentlayer.model

object CmpConfig {
    var id: String = ""
    var domain: String = ""
    var appName: String = ""
    var language: String = ""
    var debugMode: Boolean = false
}
