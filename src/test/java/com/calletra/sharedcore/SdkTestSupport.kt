package com.calletra.sharedcore

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import androidx.startup.InitializationProvider
import localserver.LocalVendorServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.nio.file.Files

/**
 * Starts the SDK as an app does (each test class runs in a JVM of its own, so the SDK's objects
 * start fresh), against the stand-in vendor server or in debug, and waits on the main looper.
 */
object SdkTestSupport {

    const val PUB_ID = "test-pub"
    const val API_KEY = "test-api-key"

    /**
     * Idles the main looper until [condition] holds or [timeoutMillis] pass; returns the condition.
     */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return condition()
    }

    /**
     * The stand-in vendor server, serving [configJson] (null: none) for [PUB_ID], with the
     * employees of [credentials] ("email=token" lines); the SDK's HTTP client is pointed at it.
     */
    fun startServer(configJson: String?, credentials: String = ""): LocalVendorServer {
        val folder = Files.createTempDirectory("r89-server").toFile()
        configJson?.let { File(folder, "${PUB_ID}_android_config.json").writeText(it) }
        val credentialsFile = File(folder, "credentials.properties").apply { writeText(credentials) }
        return LocalVendorServer(folder, credentialsFile).also {
            System.setProperty(DependencyProviderAndroidImpl.SERVER_BASE_URL_PROPERTY, it.start())
        }
    }

    /**
     * What Android does for the app's process before Application.onCreate and Robolectric does
     * not: creates the manifest's androidx.startup InitializationProvider, which starts the process
     * lifecycle (ProcessLifecycleOwner: app foreground/background) and WorkManager. Once a JVM.
     */
    fun startProcess() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calletra.sharedcore.androidx-startup")
    }

    /**
     * R89SDK.registerActivityLifecycleCallbacks and initialize, as Application.onCreate calls them
     * (after [startProcess]); [whileStarting] runs next, as Android starts the launcher Activity
     * while start-up runs; the user accepts the consent dialog if it shows. Returns when
     * start-up has ended.
     */
    fun initialize(
        events: InitializationEvents? = null,
        singleLine: Boolean = false,
        app: Application = RuntimeEnvironment.getApplication(),
        whileStarting: () -> Unit = {},
    ) {
        startProcess()
        R89SDK.registerActivityLifecycleCallbacks(app)
        R89SDK.initialize(app, PUB_ID, API_KEY, singleLine, events)
        whileStarting()
        waitUntil { R89SDKCommon.initializationState in ENDED_OR_CONSENT }
        if (R89SDKCommon.initializationState == SDKInitState.CMP_STARTED) clickLatestDialog(AlertDialog.BUTTON_POSITIVE)
        waitUntil { R89SDKCommon.initializationState in ENDED }
    }

    fun clickLatestDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Taps Close on the full-screen placeholder the GMA stand-in shows (the latest dialog), as
     * the user does.
     */
    fun closeFullScreenAd() {
        val dialog = ShadowDialog.getLatestDialog()
        check(dialog.isShowing) { "No full-screen ad is showing" }
        dialog.window!!.decorView.findButton("Close")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.findButton(text: String): Button? = when {
        this is Button && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findButton(text) }
        else -> null
    }

    private val ENDED = listOf(SDKInitState.INITIALIZED, SDKInitState.DATA_FETCH_FAILED)
    private val ENDED_OR_CONSENT = ENDED + SDKInitState.CMP_STARTED

    /**
     * A publisher configuration for the server: [units] is the JSON of the ad units, [extra]
     * further top-level fields (each with a trailing comma). Start-up needs consent data, which
     * the user accepts in [initialize].
     */
    fun config(units: String, extra: String = ""): String = """
        {"data": {
          "publisherId": "$PUB_ID", "appId": "$API_KEY", "name": "Test Publisher",
          "unitConfigList": [$units], $extra
          "cmpData": {"cmpId": 1, "cmpCodeId": "test-cmp", "cmpLibrary": "DEFAULT"},
          "prebidServerConfigData": {"accountId": "test-account", "host": "https://prebid.example/auction", "serverTimeout": 3000},
          "targetConfigAppData": {"storeUrl": "https://store.example/app", "domain": "www.example.com"},
          "sessionParamsV2": {"sessionEndTimerDurationInSeconds": 120}
        }}
    """.trimIndent()

    fun bannerUnit(configId: String, unitId: String = "/1234/banner", extra: String = "") = """
        {"r89configId": "$configId", "unitId": "$unitId", "configId": "pb-$configId",
         "formatTypeString": "BANNER", "autoRefreshMillis": 30000, $extra
         "customData": {"sizes": [{"width": 320, "height": 50}, {"width": 300, "height": 250}]}}
    """.trimIndent()
}

/**
 * Records the names of the start-up events in the order they come.
 */
class RecordingInitializationEvents : InitializationEvents() {
    val names = mutableListOf<String>()
    override fun startedInitialization() { names += "startedInitialization" }
    override fun startedDataFetch() { names += "startedDataFetch" }
    override fun dataFetchSuccess() { names += "dataFetchSuccess" }
    override fun dataFetchFailed() { names += "dataFetchFailed" }
    override fun startedCMP() { names += "startedCMP" }
    override fun cmpFinished() { names += "cmpFinished" }
    override fun initializationFinished() { names += "initializationFinished" }
}
