package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState

// The caller must ensure that searchResults holds the current search index.
internal suspend fun scrollToCurrentSearchResultIfAny(
    searchResults: List<Int>,
    listState: LazyListState,
    currentSearchIndex: MutableIntState
) {
    // There is no empty check here, so an empty list or out-of-range index throws
    // IndexOutOfBoundsException.
    val logIndex = searchResults[
        currentSearchIndex.intValue
    ]
    listState.animateScrollToItem(logIndex)
}
