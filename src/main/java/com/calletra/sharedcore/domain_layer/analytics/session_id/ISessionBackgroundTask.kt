package com.calletra.sharedcore.domain_layer.analytics.session_id

/**
 * Abstraction for scheduling and canceling a session end background task.
 */
interface ISessionBackgroundTask {

    companion object {
        /**
         * Declared on the interface, so every implementation and caller shares this one tag
         * string.
         */
        const val TAG = "SessionBackgroundTask"
    }

    /**
     * Schedules a background task with the specified delay and API key.
     *
     * @param initialDelayInMillis The delay in milliseconds before the task should execute.
     * @param apiKey The API key used for authentication.
     */
    fun schedule(initialDelayInMillis: Long, apiKey: String)

    /**
     * Cancels a scheduled background task.
     */
    fun cancel()
}
