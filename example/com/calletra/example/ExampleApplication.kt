/*
 * Starts the SDK when the process starts and keeps a queue of actions that wait for start-up to
 * finish. Once initializationFinished has fired, whenInitialized runs an action at once. Before
 * that, it stores the action until the callback runs the queued actions in order and empties the
 * list. Every other start-up step is only printed.
 */
package com.calletra.example

import android.app.Application
import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents

/**
 * The host app's part: start the SDK in onCreate and print what it reports.
 */
class ExampleApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        R89SDK.registerActivityLifecycleCallbacks(this)
        R89SDK.initialize(this, PUBLISHER_ID, APP_ID, singleLine = false, object : InitializationEvents() {
            override fun startedInitialization() = println("init: startedInitialization")
            override fun startedDataFetch() = println("init: startedDataFetch")
            override fun dataFetchSuccess() = println("init: dataFetchSuccess")
            override fun dataFetchFailed() = println("init: dataFetchFailed")
            override fun startedCMP() = println("init: startedCMP")
            override fun cmpFinished() = println("init: cmpFinished")
            override fun initializationFinished() {
                println("init: initializationFinished")
                // The flag is set before the queue runs, so an action that itself calls
                // whenInitialized runs at once. Otherwise it would be added to the list while
                // forEach is iterating over it.
                initialized = true
                whenInitialized.forEach { it() }
                whenInitialized.clear()
            }
        })
    }

    private var initialized = false
    private val whenInitialized = mutableListOf<() -> Unit>()

    /**
     * Runs [action] once the SDK has started (at once if it has).
     */
    fun whenInitialized(action: () -> Unit) {
        if (initialized) action() else whenInitialized.add(action)
    }

    companion object {
        const val PUBLISHER_ID = "example-publisher"
        const val APP_ID = "example-api-key"
    }
}
