/*
 * Runs the example app end to end without a device. main starts a LocalVendorServer on
 * example/config and publishes its base URL under the SDK's server-URL property before the test
 * starts. It then runs ExampleAppRun through JUnit, prints any failure traces, stops the server
 * and exits with 0 or 1. The test starts the content providers and builds the Activity. It then
 * idles the main looper until start-up reaches consent or an end state, and accepts any consent
 * dialog. It waits again for INITIALIZED or a fetch failure, and then for the banner's impression
 * or load failure, before printing what it sees.
 */
package com.calletra.example

import android.app.AlertDialog
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkManagerInitializer
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import localserver.LocalVendorServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.system.exitProcess

/**
 * Starts the stand-in vendor server with example/config, points the SDK at it, and runs the
 * example app under Robolectric: `mvn -B -q test-compile exec:exec@example`.
 */
fun main() {
    val server = LocalVendorServer(File("example/config"), File("example/config/credentials.properties"))
    System.setProperty(DependencyProviderAndroidImpl.SERVER_BASE_URL_PROPERTY, server.start())
    val result = JUnitCore.runClasses(ExampleAppRun::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * The example app as a user starts it: the Application starts the SDK, the Activity shows a banner.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleAppRun {

    @Test
    fun run() {
        // What Android does for the manifest's providers when the process starts: the process
        // lifecycle and WorkManager start. Here the app's onCreate ran first and its process
        // observer uses WorkManager, so WorkManager starts first (the provider's order is random).
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(WorkManagerInitializer::class.java)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.calletra.sharedcore.androidx-startup")
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // CMP_STARTED is in the list because a consent dialog has to be answered before start-up
        // can go on. waitUntil gives up silently after its timeout, so the test also continues
        // from any other state.
        waitUntil { R89SDK.getInitializationStateName() in listOf("CMP_STARTED", "INITIALIZED", "DATA_FETCH_FAILED") }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { consent ->
            println("consent: ${shadowOf(consent).title}, the user accepts")
            // Reached only when the latest dialog is an AlertDialog; otherwise the next wait
            // relies on start-up ending without a consent answer.
            consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        waitUntil { R89SDK.getInitializationStateName() in listOf("INITIALIZED", "DATA_FETCH_FAILED") }
        println("state: ${R89SDK.getInitializationStateName()}")
        println("ad units loaded: ${R89SDKCommon.getGlobalConfig().getAllAdUnitConfigData().size}")
        // The banner counts as done either way: an onImpression entry, or any entry starting with
        // onFailedToLoad, which carries the error after the prefix.
        waitUntil { "onImpression" in activity.bannerEvents || activity.bannerEvents.any { it.startsWith("onFailedToLoad") } }
        println("banner slot ${activity.bannerSlot}, views in its wrapper: ${activity.bannerWrapper.childCount}")
    }

    /**
     * Polls condition on the test thread, idling the main looper between checks so posted work and
     * callbacks get to run. It returns once the condition holds or timeoutMillis has passed, and a
     * timeout raises no error. With the default 10_000 ms this is at most about 500 rounds of 20
     * ms sleeps, plus the idle time.
     */
    private fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
