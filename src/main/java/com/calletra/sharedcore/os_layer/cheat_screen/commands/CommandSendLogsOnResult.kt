/*
 * Ends loading once a credentials check completes, whatever its outcome.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class CommandSendLogsOnResult(
    private val navController: NavController,
    private val isLoading: MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>
) : ((Boolean) -> Unit) {
    override fun invoke(isAuthorised: Boolean) {
        isLoading.value = false

        // Only true navigates on; false stays on this screen and raises the credentials flag, as a
        // thrown error does.
        if (isAuthorised){
            navController.navigate("COMMAND_SEND_LOGS")
        } else {
            incorrectCredentials.value = true
        }
    }
}
