package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequestBody

internal class CommandSendLogsOnSubmit(
    private val impl: CommandSendLogsAndroidImpl,
    private val emailET: MutableState<String>,
    private val tokenET: MutableState<String>,
    private val emailEmptyError : MutableState<Boolean>,
    private val tokenEmptyError : MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>,
    private val navController: NavController
) :  (() -> Unit) {
    override fun invoke() {
        // Both flags are recomputed on every submit, so a field that is now filled loses its stale
        // error (which would hide the credentials error) while an empty one shows it.
        emailEmptyError.value = emailET.value.isEmpty()
        tokenEmptyError.value = tokenET.value.isEmpty()
        // The request is sent only when both fields are non-empty. Whitespace-only input counts as
        // non-empty.
        if (emailET.value.isNotEmpty() && tokenET.value.isNotEmpty()) {
            isLoading.value = true
            impl.checkUserInput(
                AuthoriseEmployeeRequestBody(
                    emailET.value,
                    tokenET.value
                ),
                CommandSendLogsOnError(isLoading, incorrectCredentials),
                CommandSendLogsOnResult(navController, isLoading, incorrectCredentials)
            )
        }
    }
}
