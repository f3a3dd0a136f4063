/*
 * Adds a two-level flow to the cheat screen. execute navigates to a nested graph named after the
 * command, whose single page lists the loaded ad units, and a tap on a unit opens the Google
 * Mobile Ads debug menu for its GAM unit id. The NavController stored in getNavigation serves for
 * navigation and, through its context, as the Activity the debug menu opens on.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandOpenCreativePreview
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar
import com.google.android.gms.ads.MobileAds

/**
 * A Cheat Screen Command which lists the config's ad units; picking one opens the Google Mobile
 * Ads creative preview for its GAM unit id.
 */
class CommandOpenCreativePreviewAndroidImpl : CommandOpenCreativePreview(), AndroidCheatScreenCommand {

    /**
     * Null until getNavigation runs; its context is the cheat screen Activity, which the preview
     * needs to show over.
     */
    override var navController: NavController? = null
        /**
         * Only getNavigation sets it. Before that, execute and openCreativePreview return without
         * effect.
         */
        private set

    /**
     * Also the nested graph's route, so changing this text changes where execute navigates. It
     * must differ from the other commands' names in the same NavHost.
     */
    override val commandName: String
        get() = "Open Creative Preview"

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        this.navController = navController

        // The nested graph's route is commandName, so navigate(commandName) in execute opens its
        // start destination.
        builder.navigation(
            startDestination = CreativePreviewNavigation.COMMAND_CREATIVE_PREVIEW.name,
            route = commandName
        ) {
            composable(route = CreativePreviewNavigation.COMMAND_CREATIVE_PREVIEW.name) {
                // Back pops this page, which also leaves the nested graph and returns to the
                // destination beneath, the command list when opened from it. Close is the
                // Activity's finish.
                CommandOpenCreativePreviewScreen(
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    override fun execute() {
        // Each call pushes the nested graph again. With no NavController yet it does nothing.
        navController?.navigate(commandName)
    }

    override fun openCreativePreview(gamUnitId: String) {
        // Without a stored NavController there is no Activity context, so the tap is ignored.
        val context = navController?.context ?: return
        MobileAds.openDebugMenu(context, gamUnitId)
    }

    @Composable
    private fun CommandOpenCreativePreviewScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // Read once per composition entry, from the config loaded at that time.
        val adUnits = remember { getAdUnitConfigDataList() }

        // Fixed 300x500 dp panel.
        Scaffold(
            modifier = Modifier
                .height(height = 500.dp)
                .width(width = 300.dp),
            topBar = {
                CheatScreenTopBar(
                    commandName = commandName,
                    onBackPressed = onBackPressed,
                    onCloseListener = onCloseListener
                )
            },
            content = { paddingValues ->
                LazyColumn(modifier = Modifier.padding(paddingValues)) {
                    // Each row shows the r89configId above the GAM unit id and opens the preview
                    // for the latter. An empty config gives an empty panel.
                    items(adUnits) { adUnit ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { openCreativePreview(adUnit.gamUnitId) }
                                .padding(8.dp)
                        ) {
                            Text(text = adUnit.r89configId)
                            Text(text = adUnit.gamUnitId, style = MaterialTheme.typography.bodySmall)
                        }
                        HorizontalDivider()
                    }
                }
            }
        )
    }

    /**
     * Entry names double as destination route strings.
     */
    enum class CreativePreviewNavigation {
        /**
         * Its name is both the nested graph's start destination and its only route.
         */
        COMMAND_CREATIVE_PREVIEW
    }
}
