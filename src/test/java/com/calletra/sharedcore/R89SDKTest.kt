/*
 * Runs a full start-up against the served config with the consent flow, then resets consent and
 * reopens it. The consent state is checked through the IAB TCF keys in the app's default shared
 * preferences. A second test sets the log level and a helper logger and compares three outputs:
 * the helper, Robolectric's logcat, and R89LogUtil.allLogs.
 */
package com.calletra.sharedcore

import android.app.AlertDialog
import android.content.Context
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.log_tool.IR89Logger
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.log_tool.OSLoggerAndroidImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Start-up against the stand-in server with a config that asks for consent, which the user
 * accepts, then the consent settings of the running SDK; and the log settings. Robolectric gives
 * each test a new Application while the SDK keeps the first one, so the test that needs the
 * SDK's Android state starts it itself.
 */
@RunWith(RobolectricTestRunner::class)
class R89SDKTest {

    @Test
    fun startUpReportsEachStepRunsConsentAndKeepsTheConfigThenConsentCanBeResetAndReOpened() {
        val app = RuntimeEnvironment.getApplication()
        // The default preferences file, named after the package, is where the consent keys are
        // read from.
        val consentPrefs = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)
        val events = RecordingInitializationEvents()
        SdkTestSupport.startServer(config(bannerUnit("banner")))

        SdkTestSupport.initialize(events)

        // The consent steps come between dataFetchSuccess and initializationFinished.
        assertEquals(
            listOf("startedInitialization", "startedDataFetch", "dataFetchSuccess", "startedCMP", "cmpFinished", "initializationFinished"),
            events.names
        )
        assertEquals("INITIALIZED", R89SDK.getInitializationStateName())
        assertEquals(
            listOf("banner" to "/1234/banner"),
            R89SDKCommon.getGlobalConfig().getAllAdUnitConfigData().map { it.r89configId to it.gamUnitId }
        )
        // After the consent step, a TC string is stored.
        assertTrue(consentPrefs.contains("IABTCF_TCString"))

        // resetConsent removes both the TC string and the gdprApplies flag.
        R89SDK.resetConsent()
        assertFalse(consentPrefs.contains("IABTCF_TCString"))
        assertFalse(consentPrefs.contains("IABTCF_gdprApplies"))

        // The dialog count is taken first, so the wait below only ends on a newly shown dialog.
        val shown = ShadowDialog.getShownDialogs().size
        R89SDK.reOpenConsent()
        waitUntil { ShadowDialog.getShownDialogs().size > shown }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Even the negative answer leaves a TC string, because a refusal is stored as a choice as
        // well.
        SdkTestSupport.clickLatestDialog(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(consentPrefs.contains("IABTCF_TCString"))
    }

    @Test
    fun theLogLevelFiltersThePrintedLogsAndTheHelperLoggerCanReplaceLogcat() {
        val helperLogs = mutableListOf<String>()
        val helper = object : IR89Logger {
            override fun print(logLevel: LogLevels, tag: String, message: String) {
                // Filtering by tag keeps logs from other sources out of helperLogs.
                if (tag == "LogTest") helperLogs += message
            }
        }
        fun logcat() = ShadowLog.getLogsForTag("LogTest").map { it.msg }
        // The OS logger start-up sets.
        R89LogUtil.setOSLogger(OSLoggerAndroidImpl())
        try {
            // At WARNING, the info line reaches neither the helper nor logcat, yet allLogs keeps
            // both lines.
            R89SDK.setLogLevel(LogLevels.WARNING)
            R89SDK.setR89HelperLogger(helper)
            R89LogUtil.i("LogTest", "info")
            R89LogUtil.w("LogTest", "warning")
            assertEquals(listOf("warning"), helperLogs)
            assertEquals(listOf("warning"), logcat())
            assertTrue(R89LogUtil.allLogs.containsAll(listOf("I/LogTest: info", "W/LogTest: warning")))

            // With the OS logger replaced, the error reaches the helper but not logcat, which
            // still holds only the warning.
            R89SDK.setR89HelperLogger(helper, replaceOsLogger = true)
            R89LogUtil.e("LogTest", "error")
            assertEquals(listOf("warning", "error"), helperLogs)
            assertEquals(listOf("warning"), logcat())
        } finally {
            // VERBOSE and a helper registered without replaceOsLogger, as at 674, restore logcat
            // output for later tests.
            R89SDK.setLogLevel(LogLevels.VERBOSE)
            R89SDK.setR89HelperLogger(helper)
        }
    }
}
