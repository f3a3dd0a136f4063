/*
 * Exercises the "Send Logs" form on the cheat screen against a LocalVendorServer set up with one
 * email and token pair. A successful submit shows the switch, and turning it on makes later logs
 * reach the server with the email in them. An empty submit marks both fields as mandatory. A wrong
 * token shows the credentials error, with neither the mandatory marks nor the switch. submit fills
 * the two text fields by position, and waitUntilShown moves time and the main looper by hand until
 * the result appears.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.os.Looper
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.calletra.sharedcore.SdkTestSupport
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity
import localserver.LocalVendorServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * "Send Logs" on the cheat screen, as start-up joins it: the employee's credentials are checked
 * by the diagnostics service; accepted, they open the switch that sends every log; empty or
 * refused, the form says which.
 */
@RunWith(RobolectricTestRunner::class)
class CommandSendLogsAndroidImplTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The SDK starts once for the class (its objects live as long as the JVM); each test opens
     * the cheat screen afresh and goes to "Send Logs" from its list.
     */
    @Before
    fun openSendLogs() {
        // server lives in the companion, so it outlasts each per-test instance. Null means no
        // earlier test in this JVM has started the SDK.
        if (server == null) {
            // Pairs the email with good-token, which the accepted test submits and the wrong-token
            // test does not.
            server = SdkTestSupport.startServer(config(bannerUnit("banner")), "$EMAIL=good-token")
            SdkTestSupport.initialize()
        }
        // A new activity for each test, so each one starts from the command list.
        Robolectric.buildActivity(CheatScreenViewAndroidImplActivity::class.java).setup()
        compose.onNodeWithText("Send Logs").performClick()
    }

    @Test
    fun acceptedCredentialsOpenTheSwitchThatSendsEveryLog() {
        submit(EMAIL, "good-token")
        waitUntilShown("Send all logs to server")
        // The switch starts off; clicking it turns sending on.
        compose.onNode(isToggleable()).assertIsOff().performClick()

        R89LogUtil.i("CheatScreenTest", "a log for the diagnostics service")
        // The server must receive a log that holds both the text and the email.
        assertTrue(waitUntil { server!!.getSentLogs().any { "a log for the diagnostics service" in it && EMAIL in it } })
    }

    @Test
    fun emptyFieldsThenAWrongTokenShowTheirErrors() {
        submit("", "")
        // Both fields are empty, so both show the mark.
        assertEquals(2, compose.onAllNodesWithText("Mandatory Field").fetchSemanticsNodes().size)

        submit(EMAIL, "wrong-token")
        waitUntilShown("Please check credentials")
        // Once the fields are filled, the earlier marks are gone.
        assertFalse(shown("Mandatory Field"))
        assertFalse(shown("Send all logs to server"))
    }

    private fun submit(email: String, token: String) {
        // Fields are found by their set-text action. The first is taken as the email and the
        // second as the token, so the form's field order matters.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement(email)
        fields[1].performTextReplacement(token)
        compose.onNodeWithText("Submit").performClick()
    }

    /**
     * The spinner shown while the check runs never stops, so with time moving by itself the
     * screen is never idle: here time moves a frame at a time while the main looper runs the
     * check's result.
     */
    private fun waitUntilShown(text: String) {
        // Auto-advance is off so each loop step moves exactly one frame. It is turned back on
        // afterwards, so later steps run on the normal clock.
        compose.mainClock.autoAdvance = false
        compose.waitUntil(10_000) {
            // Runs the main looper's queued work, where the check's result arrives, before the
            // next frame.
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
            shown(text)
        }
        compose.mainClock.autoAdvance = true
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    companion object {
        private const val EMAIL = "employee@example.com"
        // Kept across tests, since the SDK is started only once.
        private var server: LocalVendorServer? = null
    }
}
