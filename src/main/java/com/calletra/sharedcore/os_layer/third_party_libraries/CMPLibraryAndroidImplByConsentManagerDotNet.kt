/*
 * Adapts the consentmanager CmpManager to the CMPLibrary interface. initializeAndShow fills the
 * library's shared CmpConfig and CmpUIConfig on the injected dispatcher, then creates and
 * initializes the manager on the main thread. One adapter object serves as all five callbacks and
 * forwards each one to the SDK's CMPEvents. The manager is then stored in the lateinit
 * consentTool. getConsentData checks that field before using it, but reOpenConsent reads it
 * directly, so initializeAndShow must have completed before reOpenConsent is called.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Application

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPButtonClicks
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.third_party_libraries.CMPLibrary

import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.consentmanager.sdk.CmpManager
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnOpenCallback
import net.consentmanager.sdk.consentlayer.model.CmpConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIConfig
import net.consentmanager.sdk.consentlayer.model.CmpUIStrategy
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent

/**
 * Both Application and IDFAFactory are injected, but only appContext is used by the code shown
 * here.
 */
class CMPLibraryAndroidImplByConsentManagerDotNet(
    private val appContext: Application,
    private val idfaFactory: IDFAFactory,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher
) : CMPLibrary {

    //Consent Manager .Net
    private lateinit var consentTool: CmpManager

    companion object {
        private const val TAG = "CMP-CM"
    }

    /**
     * Configures the consent tool and initializes it on the main thread.
     */
    override fun initializeAndShow(appName: String, cmpData: CMPData, cmpEvents: CMPEvents) {

        // LocaleList exists only from API 24 (N), so older devices fall back to Locale.getDefault;
        // in both cases only the language code of the first preferred locale is used.
        val languageCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            android.os.LocaleList.getDefault().get(0).language
        else
            Locale.getDefault().language
        // Upper-cased before the coroutine starts, so a locale with code "en" is configured as
        // "EN".
        val language = languageCode.uppercase()

        // The setup runs asynchronously, so this method returns before consentTool has been
        // assigned.
        scope.launch(dispatcher) {
            // CmpConfig is configured in place and then passed as the config object itself, so
            // these values persist across calls.
            CmpConfig.apply {
                id = cmpData.cmpCodeId
                domain = "delivery.consentmanager.net"
                this.appName = appName

                this.language =
                    language

                this.debugMode = R89SDKCommon.isDebug

            }

            CmpUIConfig.apply {
                // The consent layer is shown as an activity, with back presses blocked.
                activityPreventBackPress = true
                uiStrategy = CmpUIStrategy.ACTIVITY
            }

            // Creation and initialization of the manager are switched to the main thread after the
            // config has been filled in.
            withContext(Dispatchers.Main) {

                // A single adapter implements all five callback interfaces, so the same instance
                // fills every callback slot.
                val consentLibraryEvents = convertToLibraryEventObject(cmpEvents)

                consentTool = CmpManager.createInstance(
                    appContext,
                    CmpConfig,
                    consentLibraryEvents,
                    consentLibraryEvents,
                    consentLibraryEvents,
                    consentLibraryEvents,
                    consentLibraryEvents
                ).initialize(appContext)
            }
        }
    }

    /**
     * Reports whether the privacy options button should be displayed.
     */

    override fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit) {

        // Passes the private check's result through unchanged, so callers always receive true.
        shouldDisplayPrivacyOptionsButton { isPrivacyOptionsRequired ->
            value(isPrivacyOptionsRequired)
        }

    }

    /**
     * Resets the stored consent.
     */
    override fun resetConsent() {

        R89LogUtil.i(TAG, "reset")

        // Reset needs only the application context, so it works even if consentTool was never
        // assigned.
        CmpManager.reset(appContext)

    }

    /**
     * Reopens the consent layer when privacy options are required.
     */
    override fun reOpenConsent() {
        // Because the check always reports true, the warning branch is never reached and the layer
        // is always reopened.
        shouldDisplayPrivacyOptionsButton { isPrivacyOptionsRequired ->
            if (isPrivacyOptionsRequired) {
                R89LogUtil.i(TAG, "reOpen")
                consentTool.openConsentLayer(appContext)
            } else {
                val errorMessage = "Privacy Consent Options are not required, please use the shouldDisplayPrivacyOptions() to hide the button and avoid unnecessary calls"
                R89LogUtil.w(TAG, errorMessage)
            }
        }
    }

    private fun shouldDisplayPrivacyOptionsButton(value: (Boolean) -> Unit) {

        // On Android the privacy options are always reported as required.
        value(true)
    }

    /**
     * Returns the consent string prefixed with "#cmpimport=" for use in a URL.
     */
    override fun getConsentDataForUrl(): String {

        // If the export is "ABC", the result is "#cmpimport=ABC"; before initialization it is just
        // "#cmpimport=".
        return """#cmpimport=${getConsentData()}"""
    }

    override fun getConsentData(): String {
        // The isInitialized guard returns an empty string, rather than throwing, when this is
        // called before the async setup has assigned the manager.
        val cmpString = if(::consentTool.isInitialized) {
            consentTool.exportCmpString()
        } else {
            R89LogUtil.i(
                TAG,
                "Consent has not been yet Tried to Open, Use SDK Initialization function"
            )
            ""
        }


        // Logs the whole consent string together with whether it is empty.
        R89LogUtil.i(TAG, "cmpString: $cmpString \n is empty: ${if(cmpString.isEmpty()) "Yes" else "No"}")

        return cmpString
    }

    /**
     * Returns the HTML script that keeps the CMP from being displayed.
     */

    override fun getHTMLScriptToAvoidDisplayingCMP(): String {

        // Returns the shared constant from the CMPLibrary interface, the same for every instance.
        return CMPLibrary.HTML

    }

    //region ConvertEvents

    private fun convertToLibraryEventObject(
        sdkEvents: CMPEvents
    ) = object : OnOpenCallback, OnCloseCallback, OnNotOpenedCallback,
        OnErrorCallback, OnButtonClickedCallback {

        override fun onButtonClicked(event: CmpButtonEvent) {
            // Maps the four known button events to SDK types; any other event becomes Unknown.
            val sdkButtonClick = when (event) {
                CmpButtonEvent.AcceptAll -> CMPButtonClicks.AcceptAll()
                CmpButtonEvent.RejectAll -> CMPButtonClicks.RejectAll()
                CmpButtonEvent.Save -> CMPButtonClicks.SaveCustomSettings()
                CmpButtonEvent.Close -> CMPButtonClicks.Close()
                else -> CMPButtonClicks.Unknown()
            }
            sdkEvents.onCMPButtonClicked(sdkButtonClick)
        }

        override fun onConsentLayerOpened() {
            sdkEvents.onCMPOpened()
        }

        override fun onConsentLayerClosed() {
            sdkEvents.onCMPClosed()
        }

        override fun onConsentLayerNotOpened() {
            sdkEvents.onCMPNotOpened()
        }

        override fun onErrorOccurred(type: CmpError, message: String) {
            // Prefixes the library's message with a readable error type, so a NetworkError with
            // message "offline" gives "Network Error, Message: offline".
            val sdkEventMessage = when (type) {
                CmpError.NetworkError -> "Network Error, Message: $message"
                CmpError.TimeoutError -> "Timeout Error, Message: $message"
                CmpError.ConsentReadWriteError -> "Consent Read/Write Error, Message: $message"
                else -> "Unknown Error, Message: $message"
            }
            sdkEvents.onCMPError(sdkEventMessage)
        }

    }
    //endregion


}
