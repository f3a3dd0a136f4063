/*
 * Adds a "Log Reader" entry to the cheat screen that opens a searchable view of the log lines held
 * by R89LogUtil. getNavigation must run first: it stores the NavController and registers a nested
 * graph under the command name, and execute later navigates to that graph. The screen keeps the
 * log list, the query, the current match position, the match list and the scroll state in
 * remembered state. It hands them to CommandLogReaderScreenContent, whose returned function is
 * called with the Scaffold's padding.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.annotation.SuppressLint
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.navigation
import androidx.navigation.compose.composable

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandLogReader
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

/**
 * Takes the log-reading behaviour from CommandLogReader and plugs it into the Android cheat-screen
 * navigation through AndroidCheatScreenCommand.
 */
class CommandLogReaderAndroidImpl :
    CommandLogReader(),
    AndroidCheatScreenCommand {

    /**
     * Stays null until getNavigation runs, and only this class can set it.
     */
    override var navController: NavController? = null
        private set

    override val commandName: String
        get() = "Log Reader"

    /**
     * If getNavigation has not yet stored a controller, the safe call makes this do nothing.
     */
    override fun execute() {
        navController?.navigate(route = commandName)
    }

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // Keeps the controller so that execute can later navigate with the same one that owns this
        // graph.
        this.navController = navController

        // The outer graph uses commandName as its route, which is what execute navigates to, so
        // both must use the same string.
        builder.navigation(
            route = commandName,
            startDestination = LogReaderNavigation.COMMAND_LOG_READER.toString()
        ) {
            composable(route = LogReaderNavigation.COMMAND_LOG_READER.toString()) {
                // Back returns to the command selection screen below on the back stack.
                CommandLogReaderScreen(
                    onBackPressed = { navController.popBackStack() },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    @SuppressLint("MutableCollectionMutableState")
    @Composable
    private fun CommandLogReaderScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        val coroutineScope = rememberCoroutineScope()
        // Filled once when the screen enters composition, so recompositions do not append again.
        val logs = remember { mutableStateListOf<String>().apply { addAll(R89LogUtil.allLogs) } }
        // The query starts empty, and while it is empty SearchFieldWithIndex shows no match
        // counter.
        val query = remember { mutableStateOf("") }
        val currentSearchIndex = remember { mutableIntStateOf(0) }
        val listState = rememberLazyListState()
        // This is a plain list rather than Compose state, so changing its contents does not by
        // itself trigger recomposition; remember only keeps the same instance across
        // recompositions.
        val searchResults = remember { mutableListOf<Int>() }
        val showSearchBar = remember { mutableStateOf(false) }
        val interactionSource = remember { MutableInteractionSource() }

        // The effect is keyed on the list size, so it restarts whenever lines are added or
        // removed, not when an existing line changes.
        LaunchedEffect(logs.size, LogListEffect(logs, listState))

        Scaffold(
            modifier = Modifier
                .fillMaxSize(),
            topBar = {
                CheatScreenTopBar(
                    commandName = commandName,
                    onBackPressed = onBackPressed,
                    onCloseListener = onCloseListener
                )
            },
            content = { paddingValues ->
                CommandLogReaderScreenContent(
                    interactionSource = interactionSource,
                    showSearchBar = showSearchBar,
                    listState = listState,
                    search = searchResults,
                    impl = this,
                    query = query,
                    currentSearchIndex = currentSearchIndex,
                    logs = logs,
                    coroutineScope = coroutineScope
                )(paddingValues)
            }
        )
    }

    /**
     * Shows the search text, and for a non-empty query the counter as given; for example,
     * resultIndex 2 and totalResults 5 show "2/5".
     */
    @Composable
    fun SearchFieldWithIndex(
        query: String,
        onQueryChange: (String) -> Unit,
        resultIndex: Int,
        totalResults: Int,
        modifier: Modifier = Modifier
    ) {
            TextField(
                value = query,
                onValueChange = onQueryChange,
                trailingIcon = {
                    // Shows the position of the current match among all matches
                    if (query.isNotEmpty()) {
                        // The numbers are shown exactly as passed in, so the caller decides
                        // whether the index counts from zero or from one.
                        Text(text = "$resultIndex/$totalResults")
                    }
                },
                modifier = modifier,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                )
            )
    }

    /**
     * Its toString gives the inner route name, which is separate from the outer graph's route "Log
     * Reader".
     */
    enum class LogReaderNavigation {
        COMMAND_LOG_READER,
    }
}
