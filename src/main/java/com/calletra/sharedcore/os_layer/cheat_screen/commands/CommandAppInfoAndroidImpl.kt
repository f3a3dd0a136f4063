/*
 * Adds a cheat screen command whose nested navigation graph holds one screen with a switch for the
 * app info overlay. getNavigation stores the NavController and builds the graph. execute then
 * navigates to that graph, so it does nothing until getNavigation has run. The screen reads the
 * inherited isAppInfoOverlayEnabled once to set the switch's starting state. It hands each toggle
 * to CommandAppInfoOverlayToggle, which updates both the switch state and the owner's setting.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandAppInfo
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

/**
 * A Cheat Screen Command which lets the user toggle the app info overlay.
 */
class CommandAppInfoAndroidImpl(
    private val application: Application,
    simpleDataStore: ISimpleDataSave,
    r89LayoutInspector: R89LayoutInspector
) : CommandAppInfo(simpleDataStore, r89LayoutInspector), AndroidCheatScreenCommand {

    /**
     * Stays null until getNavigation runs, and the private setter means only getNavigation assigns
     * it.
     */
    override var navController: NavController? = null
        private set

    /**
     * The same string is both the nested graph's route and the top bar title, so execute navigates
     * by this value.
     */
    override val commandName: String
        get() = "App Info Overlay"

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        this.navController = navController

        // The graph's route is commandName and its start destination is the single screen, so
        // navigating to commandName opens CommandAppInfoScreen.
        builder.navigation(
            startDestination = AppInfoNavigation.COMMAND_APP_INFO.name,
            route = commandName
        ) {
            composable(route = AppInfoNavigation.COMMAND_APP_INFO.name) {
                CommandAppInfoScreen(
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    override fun execute() {
        navController?.navigate(commandName)
    }

    @Composable
    private fun CommandAppInfoScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // remember calls isAppInfoOverlayEnabled only when the screen enters composition; after
        // that the switch follows this state, which the toggle updates on each change.
        val appInfoOverlayEnabled = remember {
            mutableStateOf(value = isAppInfoOverlayEnabled())
        }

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
                Column(modifier = Modifier.padding(paddingValues)) {
                    Row {
                        Switch(
                            checked = appInfoOverlayEnabled.value,
                            onCheckedChange = CommandAppInfoOverlayToggle(
                                owner = this@CommandAppInfoAndroidImpl,
                                appInfoOverlayEnabled = appInfoOverlayEnabled
                            )
                        )
                    }
                }
            }
        )
    }

    /**
     * These names are the routes inside the nested graph; COMMAND_APP_INFO is both the start
     * destination and the only screen.
     */
    enum class AppInfoNavigation {
        COMMAND_APP_INFO
    }
}
