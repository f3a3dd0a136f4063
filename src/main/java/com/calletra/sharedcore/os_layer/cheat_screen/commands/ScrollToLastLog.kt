/*
 * Animates a lazy list to its last log entry.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal suspend fun scrollToLastLog(
    logs: SnapshotStateList<String>,
    listState: LazyListState
) {
    // Skipped when empty, since logs.size - 1 would be -1; five logs scroll to index 4.
    if (logs.isNotEmpty()) {
        listState.animateScrollToItem(logs.size - 1)
    }
}
