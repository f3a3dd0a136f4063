/*
 * Makes opening the Google Mobile Ads ad inspector a cheat screen command. getNavigation only
 * stores the NavController, and execute uses its context to register this device as a test device
 * and open the inspector. Each time execute runs, the device id is derived from ANDROID_ID, stored
 * through the base class and then set as the sole test device.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.annotation.SuppressLint
import android.app.Application
import android.provider.Settings
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandOpenAdInspector
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import java.security.MessageDigest

/**
 * A Cheat Screen Command with no page of its own: it registers this device as a test device and
 * opens the Google Mobile Ads ad inspector over the cheat screen.
 */
class CommandOpenAdInspectorAndroidImpl(
    private val application: Application,
    simpleDataStore: ISimpleDataSave
) : CommandOpenAdInspector(simpleDataStore), AndroidCheatScreenCommand {

    /**
     * Null until getNavigation runs; its context is the cheat screen Activity, which the ad
     * inspector needs to show over.
     */
    override var navController: NavController? = null
        /**
         * Only getNavigation sets it. Until then execute returns without doing anything.
         */
        private set

    override val commandName: String
        get() = "Open Ad Inspector"

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // No destination: execute acts at once.
        this.navController = navController
    }

    override fun execute() {
        val context = navController?.context ?: return

        // The id is stored and registered before the inspector opens, so the request configuration
        // already names this device when the inspector starts.
        val deviceId = tryToGetDeviceID()
        setSimpleDataStoreDeviceId(deviceId)
        registerDeviceAsATestDevice(deviceId)

        MobileAds.openAdInspector(context) { error ->
            // A plain close reports no error.
            if (error != null) {
                R89LogUtil.e(TAG, "Ad inspector closed with error: ${error.message}")
            }
        }
    }

    /**
     * The id Google Mobile Ads uses for a test device: the upper-case MD5 of ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    override fun tryToGetDeviceID(): String {
        // A missing ANDROID_ID falls back to an empty string, so the digest always runs and a
        // 32-character id is always returned.
        val androidId = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
        // Each of the 16 digest bytes becomes two upper-case hex digits; for example, a byte of -1
        // is formatted as FF and a byte of 10 as 0A.
        return digest.joinToString(separator = "") { "%02X".format(it) }
    }

    /**
     * Called from the base constructor too, so it must not use this class's fields.
     */
    override fun registerDeviceAsATestDevice(id: String) {
        // Built from an empty builder, so the test device list holds only this id.
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(listOf(id))
                .build()
        )
    }
}
