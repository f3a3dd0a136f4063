/*
 * Runs SDK start-up as a fixed sequence of states. initialize creates or reuses the dependency
 * provider, stores the ids, starts the session tracker, the debug tools and a location request,
 * and then fetches the publisher's data. onDataFetched stores the data and updates the session. It
 * then either goes straight to onConsentDone or shows the consent library and waits for it to
 * close, fail or not open. onConsentDone starts mediation and the third-party ad libraries,
 * initialises the ad factory, sets INITIALIZED, calls initializationFinished and, last of all,
 * stops the tracker's event storing.
 */
package com.calletra.sharedcore

import android.app.Application
import android.content.Context
import com.calletra.sharedcore.data_layer.data_srouce.remote.ManagerApiService
import com.calletra.sharedcore.data_layer.repositories_impl.ManagerRepositoryImpl
import com.calletra.sharedcore.domain_layer.cheat_screen.CheatScreenView
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPButtonClicks
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker
import com.calletra.sharedcore.domain_layer.config.GetPublisherDataRequest
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequest
import com.calletra.sharedcore.domain_layer.diagnostics.FakeDiagnosticsApiService
import com.calletra.sharedcore.domain_layer.diagnostics.ProdDiagnosticsApiService
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.SendLogRequest
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.SendLogWithStoredCredentials
import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89ErrorHandler
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterList
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenOpenListenerAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandAppInfoAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandLogReaderAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandManifestReaderAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandOpenAdInspectorAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandOpenCreativePreviewAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandSaveLogsAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.commands.CommandSendLogsAndroidImpl
import com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor.R89LayoutInspectorAndroidImpl
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import com.calletra.sharedcore.os_layer.input_interceptor.R89GlobalInputInterceptorAndroidImpl
import com.calletra.sharedcore.os_layer.log_tool.OSLoggerAndroidImpl
import com.calletra.sharedcore.os_layer.single_tag.R89SingleTagPlacerAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.AmazonAPSLibraryAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.CMPLibraryAndroidImplByConsentManagerDotNet
import com.calletra.sharedcore.os_layer.third_party_libraries.SimpleDataSaveAndroidImpl
import com.calletra.sharedcore.os_layer.third_party_libraries.SimpleFileSaveAndroidImpl
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.Dispatchers
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile
import PriraVex.sharedCore.BuildConfig

/**
 * Android start-up: builds the SDK's objects, fetches the publisher's configuration and joins
 * every part to it, reporting each step to the publisher's [InitializationEvents].
 */
object R89SDKInternal {

    private const val TAG = "R89SDKInternal"
    private const val LOG_FILE_NAME = "r89_logs.txt"

    /**
     * The running SDK's objects; null until [registerActivityLifecycleCallbacks] or [initialize].
     */
    internal var dependencyProvider: DependencyProviderAndroidImpl? = null
        private set

    /**
     * Call on the main thread, from Application.onCreate.
     */
    fun initialize(
        appContext: Application,
        publisherId: String,
        appId: String,
        singleLine: Boolean,
        initializationEvents: InitializationEvents?
    ) {
        // Reuses the provider if registerActivityLifecycleCallbacks already made one, so the
        // tracker it created earlier is kept with whatever it has stored.
        val provider = createDependencyProvider(appContext)
        R89SDKCommon.setIds(publisherId, appId, singleLine)
        // Each state is set before its event call, so a listener that reads initializationState
        // sees the new step.
        setState(SDKInitState.STARTED_INITIALIZATION)
        initializationEvents?.startedInitialization()

        R89SDKCommon.sessionTracker = provider.provideSessionTracker().also { it.addAppLifecycleEventListener() }
        setUpCheatScreen(provider)
        // Start-up does not depend on this result; a failed result leaves latestGeolocation null.
        provider.geolocationProvider.getLatestGeolocation { result ->
            R89SDKCommon.latestGeolocation = result.getOrNull()
        }

        setState(SDKInitState.DATA_FETCH_STARTED)
        initializationEvents?.startedDataFetch()
        // On failure, start-up ends in DATA_FETCH_FAILED with no retry here. Every create call
        // then returns -1, because the state is not INITIALIZED.
        GetPublisherDataRequest(
            CoroutineManager.r89Scope,
            Dispatchers.Main,
            ManagerRepositoryImpl(ManagerApiService(provider.httpClient), provider.serializationLibrary)
        )(
            publisherId,
            onSuccess = { publisherData -> onDataFetched(provider, publisherData, initializationEvents) },
            onFailure = { error ->
                R89ErrorHandler.handleError(TAG, error)
                setState(SDKInitState.DATA_FETCH_FAILED)
                initializationEvents?.dataFetchFailed()
            }
        )
    }

    /**
     * Call on the main thread, from Application.onCreate, before [initialize]: the Activity
     * events from then on are kept and handed to the SDK's parts once start-up has joined them.
     */
    fun registerActivityLifecycleCallbacks(application: Application) {
        createDependencyProvider(application).appLifecycleTracker
    }

    /**
     * The provider is created only once per process: the first caller stores it and sets the
     * Android logger, and every later call returns the stored provider unchanged.
     */
    private fun createDependencyProvider(app: Application): DependencyProviderAndroidImpl =
        dependencyProvider ?: DependencyProviderAndroidImpl(app, BuildConfig.API_VERSION_STRING).also {
            dependencyProvider = it
            R89LogUtil.setOSLogger(OSLoggerAndroidImpl())
        }

    /**
     * The log's file and send hooks, and the debug screen a four-finger hold opens.
     */
    private fun setUpCheatScreen(provider: DependencyProviderAndroidImpl) {
        val inputInterceptor = R89GlobalInputInterceptorAndroidImpl(provider.appLifecycleTracker)
        CheatScreenOpenListenerAndroidImpl(provider.app, inputInterceptor)
        val layoutInspector = R89LayoutInspectorAndroidImpl(provider.appLifecycleTracker)
        val logFile = SimpleFileSaveAndroidImpl(provider.app, LOG_FILE_NAME)
        val fakeDiagnosticsService = FakeDiagnosticsApiService()
        val diagnosticsService = ProdDiagnosticsApiService(provider.httpClient)
        // Log lines are forwarded both to the local log file and to a send request that uses
        // credentials kept in simpleDataSave.
        R89LogUtil.setLogForwarders(
            logFile,
            SendLogWithStoredCredentials(
                SendLogRequest(CoroutineManager.r89Scope, Dispatchers.IO, fakeDiagnosticsService, diagnosticsService),
                provider.simpleDataSave
            )
        )
        CheatScreenViewAndroidImplActivity.cheatScreenView = CheatScreenView(
            listOf(
                CommandAppInfoAndroidImpl(provider.app, provider.simpleDataSave, layoutInspector),
                CommandManifestReaderAndroidImpl(provider.app.packageManager, provider.app.packageName),
                CommandLogReaderAndroidImpl(),
                CommandSaveLogsAndroidImpl(provider.simpleDataSave, logFile),
                CommandSendLogsAndroidImpl(
                    AuthoriseEmployeeRequest(CoroutineManager.r89Scope, Dispatchers.IO, fakeDiagnosticsService, diagnosticsService),
                    provider.simpleDataSave
                ),
                CommandOpenAdInspectorAndroidImpl(provider.app, provider.simpleDataSave),
                CommandOpenCreativePreviewAndroidImpl(),
            )
        )
    }

    private fun onDataFetched(
        provider: DependencyProviderAndroidImpl,
        publisherData: PublisherData,
        initializationEvents: InitializationEvents?
    ) {
        R89SDKCommon.setGlobalConfig(publisherData)
        setState(SDKInitState.DATA_FETCH_SUCCESS)
        initializationEvents?.dataFetchSuccess()
        // If a session already began before the fetch finished, its parameters are updated in
        // place; otherwise the duration is stored for the session that starts later.
        R89SDKCommon.sessionTracker?.let { tracker ->
            if (tracker.currentSession.id.isEmpty()) {
                tracker.storeSessionDuration = publisherData.sessionEndTimerDurationInSeconds
            } else {
                tracker.setSessionParams(tracker.currentSession.id, publisherData.sessionEndTimerDurationInSeconds)
            }
        }

        publisherData.geolocationSettingsData?.let { provider.geolocationProvider.provideGeolocationSettingsData(it) }

        val cmpData = publisherData.cmpData
        // Consent is skipped when disableCMP was called or the data has no consent section; the
        // state then never passes through CMP_STARTED, so cmpFinished is not reported.
        if (R89SDKCommon.isCMPDisabled || cmpData == null) {
            onConsentDone(provider, publisherData, initializationEvents)
            return
        }
        setState(SDKInitState.CMP_STARTED)
        initializationEvents?.startedCMP()
        val cmpLibrary = CMPLibraryAndroidImplByConsentManagerDotNet(
            provider.app, provider.idfaFactory, CoroutineManager.r89Scope, Dispatchers.Main
        )
        R89SDKCommon.cmpLibrary = cmpLibrary
        // The app's label, as the package manager reports it, is handed to the consent library
        // together with the consent data.
        val appName = provider.app.applicationInfo.loadLabel(provider.app.packageManager).toString()
        cmpLibrary.initializeAndShow(appName, cmpData, object : CMPEvents {
            // More than one callback can call finish, for example an error followed by a close;
            // done lets only the first one continue start-up, so onConsentDone runs once.
            private var done = false

            private fun finish() {
                if (done) return
                done = true
                onConsentDone(provider, publisherData, initializationEvents)
            }

            override fun onCMPButtonClicked(click: CMPButtonClicks) {
                R89LogUtil.v(TAG, "CMP button clicked: ${click::class.simpleName}")
            }

            override fun onCMPOpened() {
                R89LogUtil.v(TAG, "CMP opened")
            }

            override fun onCMPClosed() = finish()

            override fun onCMPNotOpened() = finish()

            override fun onCMPError(message: String) {
                R89LogUtil.e(TAG, message)
                finish()
            }
        })
    }

    private fun onConsentDone(
        provider: DependencyProviderAndroidImpl,
        publisherData: PublisherData,
        initializationEvents: InitializationEvents?
    ) {
        // Only a start-up that went through the consent library reports CMP_FINISHED; the skip
        // path arrives here in DATA_FETCH_SUCCESS and keeps that state until INITIALIZED.
        if (R89SDKCommon.initializationState == SDKInitState.CMP_STARTED) {
            setState(SDKInitState.CMP_FINISHED)
            initializationEvents?.cmpFinished()
        }
        // Mediation starts with an empty adapter list and a consent checker that reads the app's
        // default SharedPreferences file, where IAB TCF consent strings are stored.
        MediationAdapterList(
            emptyList(),
            IABTCFChecker(SimpleDataSaveAndroidImpl(provider.app.getSharedPreferences("${provider.app.packageName}_preferences", Context.MODE_PRIVATE)))
        ).initialize()
        setUpAdLibraries(provider, publisherData)
        // This initialise step reads the global config for the app-open unit, so it must come
        // after setGlobalConfig in onDataFetched, as it does.
        R89AdFactoryCommon.initialize()

        // INITIALIZED is set before the publisher hears initializationFinished, so a create call
        // made from that callback passes getConfigForCreate.
        setState(SDKInitState.INITIALIZED)
        // The single-tag placer is subscribed only when single-line mode was requested and the
        // data holds single-tag data.
        publisherData.getSingleTagData()?.takeIf { R89SDKCommon.isSingleLineOn() }?.let {
            provider.appLifecycleTracker.subscribe(R89SingleTagPlacerAndroidImpl(it))
        }
        initializationEvents?.initializationFinished()
        // Storing stops only after every lifecycle subscriber that start-up adds has been
        // subscribed.
        provider.appLifecycleTracker.stopStoringEvents()
    }

    private fun setUpAdLibraries(provider: DependencyProviderAndroidImpl, publisherData: PublisherData) {
        // Google Mobile Ads always starts; volume and mute follow the config only when it has
        // Google settings.
        MobileAds.initialize(provider.app)
        publisherData.googleAdsLibraryConfigData?.let {
            MobileAds.setAppVolume(it.googleAdsVolume)
            MobileAds.setAppMuted(it.googleAdsIsMuted)
        }
        publisherData.amazonAppKey?.let { AmazonAPSLibraryAndroidImpl(provider.app).initializeAmazonAPS(it) }
        // Prebid is configured and started only when the data has Prebid server settings; the
        // custom status endpoint is set only when one is given.
        publisherData.prebidServerConfigData?.let {
            PrebidMobile.setPrebidServerAccountId(it.accountId)
            PrebidMobile.setPrebidServerHost(Host.createCustomHost(it.host))
            it.customStatusEndPoint?.let { endpoint -> PrebidMobile.setCustomStatusEndpoint(endpoint) }
            PrebidMobile.setTimeoutMillis(it.serverTimeout)
            PrebidMobile.initializeSdk(provider.app) { status -> R89LogUtil.v(TAG, "Prebid initialized: $status") }
        }
    }

    private fun setState(state: SDKInitState) {
        R89SDKCommon.initializationState = state
        R89LogUtil.v(TAG, "Initialization state: ${state.name}")
    }
}
