/*
 * Builds the whole cheat screen in one Activity with Compose navigation. onCreate reads the
 * command list once, then the NavHost starts on the list route and every Android command adds its
 * own nested graph to the same host. A tap on a row calls the command's execute, which navigates
 * with the NavController the command stored during getNavigation. The graph is built before any
 * row can be tapped, so that controller is already set. Closing from any page finishes the
 * Activity.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.calletra.sharedcore.domain_layer.cheat_screen.CheatScreenView
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CheatScreenCommand

/**
 * The cheat screen: a list of the commands by name. A click runs the command, which navigates to
 * the graph it added under its own name. The commands come from [cheatScreenView], set at start-up.
 */
class CheatScreenViewAndroidImplActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once per onCreate. Commands set on cheatScreenView later only show after the
        // Activity is created again.
        val commands = cheatScreenView?.getCommands() ?: emptyList()

        setContent {
            MaterialTheme {
                val navController = rememberNavController()

                // Commands that do not fill the screen draw a fixed-size panel, shown centred.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    NavHost(
                        navController = navController,
                        startDestination = COMMAND_SELECT_ROUTE
                    ) {
                        composable(COMMAND_SELECT_ROUTE) {
                            CheatScreenCommandSelect(commands)
                        }

                        // Only AndroidCheatScreenCommand instances add destinations; other
                        // commands still show in the list, and their execute still runs on tap.
                        // Every command gets finish as its close action, so close on any page ends
                        // the whole cheat screen.
                        commands.forEach { command ->
                            (command as? AndroidCheatScreenCommand)?.getNavigation(
                                builder = this,
                                navController = navController,
                                onCloseListener = { finish() }
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun CheatScreenCommandSelect(commands: List<CheatScreenCommand>) {
        // Back and close both finish the Activity here, since the list is the host's start
        // destination.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                CheatScreenTopBar(
                    commandName = TITLE,
                    onBackPressed = { finish() },
                    onCloseListener = { finish() }
                )
            },
            content = { paddingValues ->
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                ) {
                    // Each row shows the command's name and calls execute directly on tap. An
                    // empty command list gives an empty page under the top bar.
                    items(commands) { command ->
                        Text(
                            text = command.commandName,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { command.execute() }
                                .padding(16.dp)
                        )
                        HorizontalDivider()
                    }
                }
            }
        )
    }

    /**
     * Held in the companion, so cheatScreenView outlives any one Activity and every new cheat
     * screen reads the same value.
     */
    companion object {
        /**
         * The route of the command list. The log and manifest readers navigate back to it by this
         * literal.
         */
        const val COMMAND_SELECT_ROUTE = "CheatScreenCommandSelect"
        private const val TITLE = "Cheat Screen"

        /**
         * The commands to list; null until start-up sets it, and then the list is empty.
         */
        internal var cheatScreenView: CheatScreenView? = null
    }
}
