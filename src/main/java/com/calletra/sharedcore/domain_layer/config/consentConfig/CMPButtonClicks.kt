/*
 * Lists the consent-dialog buttons a click can report; Unknown covers any other button.
 */
package com.calletra.sharedcore.domain_layer.config.consentConfig

sealed class CMPButtonClicks {
    class AcceptAll : CMPButtonClicks()
    class RejectAll : CMPButtonClicks()
    class SaveCustomSettings : CMPButtonClicks()
    class Close : CMPButtonClicks()
    class Unknown : CMPButtonClicks()
}
