/*
 * Renders the log reader page from state held by its caller. The class owns none of its own and
 * only reads and writes the query, the match list, the current match, the search bar flag and the
 * scroll state it was given. A query change rebuilds the match list and goes back to the first
 * match, and the arrow buttons move through the matches. Both then scroll the list in the given
 * coroutine scope.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The log reader's body: the logs, oldest first, and above them, while shown, the search field.
 * A tap on the list shows or hides the search field. The search keeps the indexes of the logs that
 * contain the query (ignoring case); the arrows step through them and the list scrolls to the
 * current one.
 *
 * It is called from a lambda, not passed as one: the Compose compiler gives a class that
 * implements a composable function type no working generic invoke.
 */
internal class CommandLogReaderScreenContent(
    private val interactionSource: MutableInteractionSource,
    private val showSearchBar: MutableState<Boolean>,
    private val listState: LazyListState,
    private val search: MutableList<Int>,
    private val impl: CommandLogReaderAndroidImpl,
    private val query: MutableState<String>,
    private val currentSearchIndex: MutableIntState,
    private val logs: SnapshotStateList<String>,
    private val coroutineScope: CoroutineScope
) {

    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(modifier = Modifier.padding(paddingValues)) {
            if (showSearchBar.value) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The counter reads 0/0 when nothing matches, including when the query is
                    // empty.
                    impl.SearchFieldWithIndex(
                        query = query.value,
                        onQueryChange = { onQueryChange(it) },
                        // Shown from 1, so the first of five matches reads "1/5".
                        resultIndex = if (search.isEmpty()) 0 else currentSearchIndex.intValue + 1,
                        totalResults = search.size,
                        modifier = Modifier.weight(1f)
                    )
                    TextButton(onClick = { stepSearchResult(-1) }) {
                        Text(text = "<")
                    }
                    TextButton(onClick = { stepSearchResult(1) }) {
                        Text(text = ">")
                    }
                }
            }

            // The tap area shows no indication, so toggling the search bar gives no ripple. Its
            // interactionSource comes from the caller.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        showSearchBar.value = !showSearchBar.value
                    },
                state = listState
            ) {
                // logs is a SnapshotStateList, so added entries recompose the list without any
                // other state change.
                items(logs) { log ->
                    Text(
                        text = log,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                    )
                }
            }
        }
    }

    private fun onQueryChange(newQuery: String) {
        query.value = newQuery
        // The match list is rebuilt from scratch on every query change by scanning all logs. Its
        // indexes are positions in logs as they stood at that moment.
        search.clear()
        // An empty query leaves no matches, so clearing the field also clears the counter.
        if (newQuery.isNotEmpty()) {
            logs.forEachIndexed { index, log ->
                if (log.contains(newQuery, ignoreCase = true)) search.add(index)
            }
        }
        // Every new query starts at the first match again, even when the old current match still
        // matches.
        currentSearchIndex.intValue = 0
        // The scroll is launched in coroutineScope, so the text-change callback returns at once.
        coroutineScope.launch {
            scrollToCurrentSearchResult(search, listState, currentSearchIndex)
        }
    }

    private fun stepSearchResult(step: Int) {
        // With no matches the arrows do nothing, which also keeps the modulo from dividing by
        // zero. Adding search.size keeps the sum non-negative: with 5 matches, stepping back from
        // 0 gives (0 - 1 + 5) % 5 = 4, and stepping forward from 4 gives (4 + 1 + 5) % 5 = 0.
        if (search.isEmpty()) return
        // Wraps around at both ends.
        currentSearchIndex.intValue = (currentSearchIndex.intValue + step + search.size) % search.size
        coroutineScope.launch {
            scrollToCurrentSearchResultIfAny(search, listState, currentSearchIndex)
        }
    }
}
