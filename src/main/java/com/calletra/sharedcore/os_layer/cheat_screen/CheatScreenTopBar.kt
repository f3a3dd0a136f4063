/*
 * Draws the one-row header of the cheat screen pages and hands the back and close taps straight to
 * the caller's lambdas. The screen using it decides what each does, such as popping the back stack
 * or finishing the Activity.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

/**
 * The bar on top of every cheat screen page: back arrow, the page's name, close icon.
 */
@Composable
fun CheatScreenTopBar(
    commandName: String,
    onBackPressed: () -> Unit,
    onCloseListener: () -> Unit
) {
    // Full width with centred items, so the weighted title pushes the two icons to the edges and
    // all three stay vertically aligned.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBackPressed) {
            CheatScreenBackArrowIcon()
        }
        // The name takes the space left between the two icons.
        Text(
            text = commandName,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        IconButton(onClick = onCloseListener) {
            CheatScreenCloseIcon()
        }
    }
}
