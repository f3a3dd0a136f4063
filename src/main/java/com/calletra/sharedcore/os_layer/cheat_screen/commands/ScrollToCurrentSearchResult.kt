package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

internal suspend fun scrollToCurrentSearchResult(
    searchResults: List<Int>,
    listState: LazyListState,
    currentSearchIndex: MutableIntState
) {
    // Nothing to scroll to when there are no results. Each result is the index of a matching log.
    if (searchResults.isNotEmpty()) {
        val logIndex = searchResults[
            currentSearchIndex.intValue
        ]
        listState.animateScrollToItem(logIndex)
    }
}
