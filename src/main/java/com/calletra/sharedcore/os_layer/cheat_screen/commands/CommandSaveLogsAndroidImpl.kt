/*
 * Adds a "Save Logs" entry to the cheat screen: a nested navigation graph holding one Compose
 * screen with a switch that turns log saving on or off and a button that downloads the logs.
 * getNavigation must run before execute, because it stores the NavController that execute
 * navigates with. The saving and downloading are done by methods inherited from CommandSaveLogs,
 * which this screen only calls.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandSaveLogs
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandSaveLogsAndroidImpl(simpleDataStore: ISimpleDataSave, simpleFileStore: ISimpleFileSave): CommandSaveLogs(simpleDataStore, simpleFileStore), AndroidCheatScreenCommand {

    override val commandName
        get() = "Save Logs"

    /**
     * Only getNavigation assigns this, so it stays null until the graph is built, and execute does
     * nothing until then.
     */
    override var navController: NavController? = null
        private set

    override fun getNavigation(builder : NavGraphBuilder, navController: NavController, onCloseListener: () -> Unit) {

        this.navController = navController

        // The graph's route is commandName, the same string execute navigates to, so opening the
        // command lands on this graph's start destination.
        builder.navigation(startDestination = SaveLogsNavigation.COMMAND_SAVE_LOGS.name , route = commandName) {

            composable(SaveLogsNavigation.COMMAND_SAVE_LOGS.name) {
                // Back uses navigateUp on the same controller, so it returns to whatever screen
                // opened the command.
                CommandSaveLogsScreen(onBackPressed = navController::navigateUp, onCloseListener = onCloseListener)
            }
        }
    }

    /**
     * The safe call makes this a silent no-op if the graph has not been registered yet.
     */
    override fun execute() {
        navController?.navigate(commandName)
    }

    @Composable
    private fun CommandSaveLogsScreen(onBackPressed: () -> Unit, onCloseListener: () -> Unit) {

        // The inherited saveLogs value is read only on first composition, so later changes to it
        // elsewhere are not shown while this screen stays composed.
        var saveLogsChecked by remember { mutableStateOf(saveLogs) }

        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = { CheatScreenTopBar(commandName = commandName, onBackPressed = onBackPressed, onCloseListener = onCloseListener) },
            content = { paddingValues ->
                Column(modifier = Modifier.padding(paddingValues)) {
                    Row {
                        Text(text = "Save logs")
                        // Keeps the UI state and the log utility in sync
                        Switch(checked = saveLogsChecked, onCheckedChange = { isActive ->
                            saveLogsChecked = isActive
                            setSaveLogsInLogUtil(isActive)
                        })
                    }
                    // Download works whether or not the switch is on.
                    Button(onClick = { downloadFile() }) {
                        Text(text = "Download logs")
                    }
                }
            }
        )
    }

    /**
     * Enum constant names serve as route strings, so renaming a constant changes its route.
     */
    enum class SaveLogsNavigation {
        COMMAND_SAVE_LOGS
    }
}
