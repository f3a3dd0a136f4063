/*
 * Holds, in one process-wide object, the values that start-up writes and the rest of the SDK
 * reads. These are the publisher and app ids and single-line flag from setIds, the current
 * SDKInitState, the fetched PublisherData, the location, the session tracker and the consent
 * library. State setters are internal or private. Debug mode, switching consent off, logging, and
 * resetting or reopening consent are public calls. Consent reset and reopen do nothing while no
 * consent library has been created.
 */
package com.calletra.sharedcore

import PriraVex.sharedCore.BuildConfig
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationModel
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.log_tool.IR89Logger
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.third_party_libraries.CMPLibrary

/**
 * The SDK's shared state: the ids and flags given at start-up, the state of start-up, the
 * publisher's configuration once fetched, and the current session.
 */
object R89SDKCommon {

    var sdkApiKey: String = ""
        internal set
    var sdkPubUUID: String = ""
        internal set
    var isDebug: Boolean = false
        private set
    val isIOS: Boolean = false
    private var singleLine = false
    /**
     * Read when the publisher's data arrives, so disableCMP has to be called before then to skip
     * consent for that start-up.
     */
    internal var isCMPDisabled = false
        private set

    /**
     * Built once from the build's SDK version constant, giving R89SDK-Android/ followed by that
     * version.
     */
    val r89UserAgent: String = "R89SDK-Android/${BuildConfig.R89_SDK_VERSION}"

    var initializationState: SDKInitState = SDKInitState.NOT_INITIALIZED
        internal set

    /**
     * The device's last known location, once the publisher's geolocation settings let the SDK
     * read it.
     */
    var latestGeolocation: GeolocationModel? = null
        internal set

    /**
     * Starts as an empty PublisherData, so getGlobalConfig never returns null; check
     * initializationState to know whether the data has been fetched.
     */
    private var globalConfig = PublisherData()
    internal var sessionTracker: SessionTracker? = null
    internal var cmpLibrary: CMPLibrary? = null

    /**
     * The current session's id, empty while there is none.
     */
    val currentSessionId: String
        get() = sessionTracker?.currentSession?.id ?: ""

    fun isSingleLineOn() = singleLine

    internal fun setIds(publisherId: String, appId: String, singleLine: Boolean) {
        sdkPubUUID = publisherId
        sdkApiKey = appId
        this.singleLine = singleLine
    }

    /**
     * The publisher's configuration; empty until start-up has fetched it.
     */
    fun getGlobalConfig(): PublisherData = globalConfig

    internal fun setGlobalConfig(publisherData: PublisherData) {
        globalConfig = publisherData
    }

    fun setDebug() {
        isDebug = true
    }

    fun disableCMP() {
        isCMPDisabled = true
    }

    fun setLogLevel(level: LogLevels) {
        R89LogUtil.setLogLevel(level)
    }

    fun setR89HelperLogger(logger: IR89Logger, replaceOsLogger: Boolean) {
        R89LogUtil.setHelperLogger(logger, replaceOsLogger)
    }

    fun resetConsent() {
        cmpLibrary?.resetConsent()
    }

    fun reOpenConsent() {
        cmpLibrary?.reOpenConsent()
    }
}
