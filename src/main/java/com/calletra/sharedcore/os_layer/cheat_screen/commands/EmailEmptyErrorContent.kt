package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Shows at most one error line; reading both states here makes it recompose when either flag
 * changes, and nothing renders while both are false.
 */
class EmailEmptyErrorContent(
    private val emailEmptyError: MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke() {
        // An empty email takes priority, so only the mandatory-field message appears when both
        // flags are set.
        if (emailEmptyError.value) {
            Text(
                text = "Mandatory Field",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
            )
        } else if (incorrectCredentials.value) {
            Text(
                text = "Please check credentials",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
