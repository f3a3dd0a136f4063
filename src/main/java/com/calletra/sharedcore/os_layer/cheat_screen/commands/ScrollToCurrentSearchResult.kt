package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

internal suspend fun scrollToCurrentSearchResult(
    searchResults: List<Pair<Int, Int>>,
    listState: LazyListState,
    currentSearchIndexDelegate: MutableIntState
) {
    // Nothing to scroll to when there are no results. Each Pair is a log index and a pixel offset
    // within that item.
    if (searchResults.isNotEmpty()) {
        val (logIndex, offset) = searchResults[
            currentSearchIndexDelegate.intValue
        ]
        listState.animateScrollToItem(logIndex, offset)
    }
}
