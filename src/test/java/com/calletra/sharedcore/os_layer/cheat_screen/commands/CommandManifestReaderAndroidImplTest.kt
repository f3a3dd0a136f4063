/*
 * Starts a local server with one banner unit, initializes the SDK, opens the cheat screen activity
 * and clicks "Manifest Reader". The shown manifest text must then contain the FileProvider
 * provider entry. The empty compose rule hosts no content of its own and finds the activity's
 * Compose tree, which is why the activity is built by hand with Robolectric.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.calletra.sharedcore.SdkTestSupport
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * "Manifest Reader" on the cheat screen, as start-up joins it, for an app that declares no
 * application meta-data: its manifest lists the app's providers.
 */
@RunWith(RobolectricTestRunner::class)
class CommandManifestReaderAndroidImplTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun manifestReaderListsTheAppsProviders() {
        // The server runs before initialize, and both run before the activity is built, so the
        // cheat screen opens on a started SDK.
        SdkTestSupport.startServer(config(bannerUnit("banner")))
        SdkTestSupport.initialize()
        Robolectric.buildActivity(CheatScreenViewAndroidImplActivity::class.java).setup()
        compose.onNodeWithText("Manifest Reader").performClick()

        // substring = true because the shown line continues past the provider name.
        compose.onNodeWithText("<provider android:name=\"androidx.core.content.FileProvider\"", substring = true)
            .assertExists()
    }
}
