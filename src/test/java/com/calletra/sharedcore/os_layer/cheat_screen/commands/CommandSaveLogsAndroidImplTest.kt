/*
 * Starts the SDK against a local server, opens the cheat screen, turns on "Save Logs" and writes a
 * line through R89LogUtil. It then waits until that line shows in the log file in the app's files
 * directory. Pressing "Download logs" must start an ACTION_SEND whose stream extra is the
 * FileProvider content URI of that same file.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calletra.sharedcore.SdkTestSupport
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * "Save Logs" on the cheat screen, as start-up joins it: the switch on, new logs reach the log
 * file; "Download logs" shares that file through the FileProvider.
 */
@RunWith(RobolectricTestRunner::class)
class CommandSaveLogsAndroidImplTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theSwitchSavesNewLogsToTheFileAndDownloadSharesIt() {
        SdkTestSupport.startServer(config(bannerUnit("banner")))
        SdkTestSupport.initialize()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(CheatScreenViewAndroidImplActivity::class.java).setup()
        compose.onNodeWithText("Save Logs").performClick()
        // The switch must start off. Clicking it turns saving on before the log below is written.
        compose.onNode(isToggleable()).assertIsOff().performClick()

        R89LogUtil.i("CheatScreenTest", "a log for the file")
        // The file name checked here is also the last segment of the URI checked below.
        val logFile = File(app.filesDir, "com.calletra.sharedcore_r89_logs.txt")
        // Polled with waitUntil rather than read once, because the line may reach the file after
        // i() returns.
        assertTrue(waitUntil { "a log for the file" in logFile.readText() })

        compose.onNodeWithText("Download logs").performClick()
        // Robolectric records the started intent instead of launching anything, so it can be read
        // back here.
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The whole URI is compared, so the authority, the r89_logs path segment and the file name
        // must all match.
        assertEquals(
            "content://com.calletra.sharedcore.com.calletra.android.fileprovider/r89_logs/com.calletra.sharedcore_r89_logs.txt",
            share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString()
        )
    }
}
