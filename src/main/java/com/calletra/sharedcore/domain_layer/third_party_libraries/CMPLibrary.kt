/*
 * Declares the contract for a consent-management (CMP) dialog. It covers setting it up and showing
 * it with app data and event callbacks, reopening or resetting consent, and reading consent
 * strings. The companion holds a JavaScript snippet for webviews.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData

interface CMPLibrary {

    fun initializeAndShow(appName: String, cmpData: CMPData, cmpEvents: CMPEvents)

    /**
     * The answer is handed to the callback instead of being returned.
     */
    fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit)

    fun reOpenConsent()
    fun resetConsent()

    fun getConsentData(): String

    fun getConsentDataForUrl(): String

    /**
     * Use this HTML Script to avoid displaying the CMP dialog on your app's initial or any subsequent webviews.
     */
    fun getHTMLScriptToAvoidDisplayingCMP(): String

    companion object {
        /**
         * A self-invoking script that appends a script setting window.cmp_noscreen to true to the
         * page head. It is a var, so any caller can replace it.
         */
        var HTML: String = """(function() {
			 var parent = document.getElementsByTagName('head').item(0);
			 var script = document.createElement('script');
			 script.type = 'text/javascript';
			 script.innerHTML = 'window.cmp_noscreen = true;';
			 parent.appendChild(script);
			})()"""
    }
}
