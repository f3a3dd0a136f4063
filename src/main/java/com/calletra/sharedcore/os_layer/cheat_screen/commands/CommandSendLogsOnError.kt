/*
 * Handles a failed credentials check: any Throwable ends loading and raises the credentials flag
 * that both field error lines read.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.runtime.MutableState

internal class CommandSendLogsOnError(
    private val isLoading: MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>
) : ((Throwable) -> Unit) {
    override fun invoke(error: Throwable) {
        isLoading.value = false
        incorrectCredentials.value = true
    }

}
