/*
 * Acts as a suspend function of a CoroutineScope that, each time it is invoked, scrolls listState
 * to the newest entry of logs by calling scrollToLastLog.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope

/**
 * The log reader's effect: keeps the list scrolled to the newest log.
 */
internal class LogListEffect(
    private val logs: SnapshotStateList<String>,
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scrollToLastLog(logs, listState)
    }
}
