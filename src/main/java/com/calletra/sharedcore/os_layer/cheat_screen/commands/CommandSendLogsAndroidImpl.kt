/*
 * Adds a two-page flow to the cheat screen inside one nested graph named after the command.
 * execute opens the credentials form, and the submit handler, given the NavController, moves on to
 * the switch page. The form keeps its field text and its error and loading flags as remembered
 * Compose state, and hands that state to small handler classes for text changes, submit and error
 * text instead of inline lambdas. The switch page reads the stored flag once and writes every
 * change through setSendAllLogsToServer.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandSendLogs
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequest
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

/**
 * Cheat-screen command that sends every log to the diagnostics service. The employee first
 * enters an email and a manager token; only once the service accepts them does the screen with
 * the "send all logs" switch open.
 */
class CommandSendLogsAndroidImpl(
    request: AuthoriseEmployeeRequest,
    simpleDataStore: ISimpleDataSave
) : CommandSendLogs(request, simpleDataStore), AndroidCheatScreenCommand {

    /**
     * Null until getNavigation runs, so execute does nothing before this command is added to a
     * graph.
     */
    override var navController: NavController? = null
        /**
         * Only getNavigation sets it. The form's submit handler uses this same controller to reach
         * the switch page.
         */
        private set

    /**
     * Also the nested graph's route, so it must stay unique among the commands in the Activity's
     * NavHost. Changing it changes where execute navigates.
     */
    override val commandName: String
        get() = "Send Logs"

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // Stored before the graph is built, so execute has a controller as soon as the NavHost
        // exists.
        this.navController = navController

        // The nested graph's route is commandName, so execute() opens its start destination, the
        // credentials form. CommandSendLogsOnResult navigates to COMMAND_SEND_LOGS by its name.
        builder.navigation(
            startDestination = SendLogsNavigation.COMMAND_SEND_LOGS_CREDENTIALS.name,
            route = commandName
        ) {
            // The form page gets the NavController itself so its submit handler can move on to the
            // switch page.
            composable(route = SendLogsNavigation.COMMAND_SEND_LOGS_CREDENTIALS.name) {
                CommandSendLogsCredentialsScreen(
                    navController = navController,
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
            // Back pops the switch page off the back stack, and close runs the same
            // onCloseListener as the form.
            composable(route = SendLogsNavigation.COMMAND_SEND_LOGS.name) {
                CommandSendLogsScreen(
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    override fun execute() {
        // Each call opens the graph at the credentials form, never directly at the switch page.
        // With no NavController yet it does nothing.
        navController?.navigate(commandName)
    }

    @Composable
    private fun CommandSendLogsCredentialsScreen(
        navController: NavController,
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // The fields start with the credentials stored by the last accepted check.
        val emailET = remember { mutableStateOf(getEmail() ?: "") }
        val tokenET = remember { mutableStateOf(getManagerToken() ?: "") }
        // The empty-field flags, the loading flag and the incorrect-credentials flag are
        // remembered state for this page. They survive recomposition but start false each time the
        // page enters composition.
        val emailEmptyError = remember { mutableStateOf(false) }
        val tokenEmptyError = remember { mutableStateOf(false) }
        // Only the submit handler receives isLoading, so in this file only that handler can set
        // it; the button merely reads it.
        val isLoading = remember { mutableStateOf(false) }
        // Shared by both fields' error text and isError and by the submit handler, so one rejected
        // check marks both fields at once. An empty-field error marks only its own field.
        val incorrectCredentials = remember { mutableStateOf(false) }

        // Fixed 300x500 dp panel.
        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = {
                CheatScreenTopBar(
                    commandName = commandName,
                    onBackPressed = onBackPressed,
                    onCloseListener = onCloseListener
                )
            },
            content = { paddingValues ->
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .padding(horizontal = 8.dp)
                ) {
                    // The change handler gets the state holder itself, not its value, so it can
                    // write the new text back into emailET.
                    TextField(
                        value = emailET.value,
                        onValueChange = CommandSendLogsEmailChange(emailET),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(text = "Email") },
                        // Called inside a lambda: a class implementing a composable function type
                        // cannot be passed as one (the Compose compiler gives it no working
                        // generic invoke).
                        supportingText = { CommandSendLogsEmailErrorContent(emailEmptyError, incorrectCredentials)() },
                        isError = emailEmptyError.value || incorrectCredentials.value,
                        singleLine = true
                    )
                    // Repeats the email field's pattern: a state-writing change handler, plus an
                    // error-text class called inside a lambda.
                    TextField(
                        value = tokenET.value,
                        onValueChange = CommandSendLogsTokenChange(tokenET),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(text = "Manager token") },
                        supportingText = { CommandSendLogsTokenErrorContent(tokenEmptyError, incorrectCredentials)() },
                        isError = tokenEmptyError.value || incorrectCredentials.value,
                        singleLine = true
                    )
                    // Disabled while a check is running, so only one request is in flight.
                    Button(
                        onClick = CommandSendLogsOnSubmit(
                            impl = this@CommandSendLogsAndroidImpl,
                            emailET = emailET,
                            tokenET = tokenET,
                            emailEmptyError = emailEmptyError,
                            tokenEmptyError = tokenEmptyError,
                            isLoading = isLoading,
                            incorrectCredentials = incorrectCredentials,
                            navController = navController
                        ),
                        enabled = !isLoading.value
                    ) {
                        // While isLoading is set, the button shows a 20 dp spinner sized to fit in
                        // place of the Submit label.
                        if (isLoading.value) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp))
                        } else {
                            Text(text = "Submit")
                        }
                    }
                }
            }
        )
    }

    /**
     * Shows one switch bound to the stored send-all-logs flag, in the same fixed panel and top bar
     * as the form.
     */
    @Composable
    private fun CommandSendLogsScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // Read once when the screen enters composition; after that only the switch changes it.
        var sendAllLogsChecked by remember { mutableStateOf(getSendAllLogsToServer()) }

        // Fixed 300x500 dp panel.
        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = {
                CheatScreenTopBar(
                    commandName = commandName,
                    onBackPressed = onBackPressed,
                    onCloseListener = onCloseListener
                )
            },
            content = { paddingValues ->
                Column(modifier = Modifier.padding(paddingValues)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(text = "Send all logs to server")
                        // Keeps the UI state, the stored flag and the log utility in step.
                        Switch(checked = sendAllLogsChecked, onCheckedChange = { isActive ->
                            sendAllLogsChecked = isActive
                            setSendAllLogsToServer(isActive)
                        })
                    }
                }
            }
        )
    }

    /**
     * Entry names double as destination route strings.
     */
    enum class SendLogsNavigation {
        /**
         * Start destination of the nested graph: the email and token form.
         */
        COMMAND_SEND_LOGS_CREDENTIALS,
        /**
         * The switch page, reached from the form after a successful check.
         */
        COMMAND_SEND_LOGS
    }
}
