/*
 * Extends the shared cheat screen command for Android: it adds its destinations to a navigation
 * graph builder and is given a callback to close.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CheatScreenCommand

interface AndroidCheatScreenCommand : CheatScreenCommand {

    val navController: NavController?

    fun getNavigation(builder: NavGraphBuilder, navController: NavController, onCloseListener: () -> Unit)
}
