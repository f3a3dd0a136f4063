/*
 * Copies each edited email string into the shared state read by the submit handler.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.runtime.MutableState

internal class CommandSendLogsEmailChange(
    private val emailET: MutableState<String>
) : ((String) -> Unit) {
    override fun invoke(email: String) {
        emailET.value = email
    }
}
