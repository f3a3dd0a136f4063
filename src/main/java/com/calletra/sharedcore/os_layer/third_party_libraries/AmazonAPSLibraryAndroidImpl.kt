/*
 * Passes Amazon APS setup and per-session targeting values to the AdRegistration singleton, behind
 * the AmazonAPSLibrary interface. The setters never check whether initialization ran; each one
 * adds a custom attribute whose value is sent as text.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Application

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.third_party_libraries.AmazonAPSLibrary

class AmazonAPSLibraryAndroidImpl(
    private val appContext: Application
) : AmazonAPSLibrary {

    override fun initializeAmazonAPS(appKey: String) {
        // A blank key skips every setting below without any log or error.
        if(appKey.isNotBlank()) {
            AdRegistration.getInstance(appKey, appContext)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.useGeoLocation(true)
            // Logging and test mode both follow the same SDK debug flag.
            AdRegistration.enableLogging(R89SDKCommon.isDebug)
            AdRegistration.enableTesting(R89SDKCommon.isDebug)
        }
    }

    override fun setAmazonImpressionCount(count: Int) {
        // The count is sent as its decimal text, so 5 becomes "5"; the session duration below is
        // handled the same way.
        AdRegistration.addCustomAttribute("impDepth", "$count")
    }

    override fun setSessionDuration(inSeconds: Int) {
        AdRegistration.addCustomAttribute("sessDuration", "$inSeconds")
    }

    override fun setContentURl(url: String) {
        AdRegistration.addCustomAttribute("contentURL", url)
    }
}
