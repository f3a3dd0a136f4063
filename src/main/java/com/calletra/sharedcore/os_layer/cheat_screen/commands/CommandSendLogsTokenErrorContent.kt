/*
 * Draws the single error line under the token field, mirroring the email version but keyed to the
 * token's own empty flag.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class CommandSendLogsTokenErrorContent(
    private val tokenEmptyError : MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // An empty token outranks the credentials flag, so only "Mandatory Field" shows when both
        // are true, and nothing is drawn when neither is.
        if (tokenEmptyError.value) {
            Text(
                modifier = Modifier
                    .fillMaxWidth(),
                text = "Mandatory Field",
                color = MaterialTheme.colorScheme.error
            )
        } else if (incorrectCredentials.value) {
            Text(
                modifier = Modifier
                    .fillMaxWidth(),
                text = "Please check credentials",
                color = MaterialTheme.colorScheme.error
            )
        }
    }
}
