/*
 * Schedules three delayed timers for an ad format: a refresh gated on viewport visibility, a retry
 * capped by a counter, and a longer retry that reuses the retry callback. setUp must run first: it
 * stores the durations and callbacks, and marks a timer unavailable when its value is not
 * positive. The start methods launch coroutines on r89Scope that wait on IO and then switch to
 * Main to run callbacks. Each timer has a running flag that blocks duplicate starts. The flag
 * clears when its callback fires or when it is stopped or reset, so a refresh fires once per
 * startRefresh.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormatRefreshController(
    private val viewportVisibilityChecker: R89WrapperViewportVisibilityChecker
) {
    /**
     * Empty until setUp, which stores the given tag with a "-Refresh" suffix.
     */
    private var tag = ""

    // SimpleRefresh
    private var refreshIsRunning = false
    /**
     * Stays -1 until setUp runs; a value of zero or less marks refresh unavailable.
     */
    private var refreshTimeInMillis = -1
    private var refreshJob: Job? = null
    /**
     * Set by setUp when the refresh time is not positive; it turns startRefresh and stopRefresh
     * into logged no-ops.
     */
    private var refreshNotAvailable = false
    private var onRefresh: (() -> Unit)? = null

    //Retry
    private var retryNotAvailable = false
    private var maxTries = 0
    /**
     * Counts retries scheduled since the last resetRetry. For example, with maxTries 3, the first
     * three reTry calls each schedule one retry.
     */
    private var currentRetries = 0
    private var retryIsRunning = false
    private var retryTimeInMillis = -1
    private var onRetry: (() -> Unit)? = null
    private var retryJob: Job? = null

    // Long Retry
    private var longRetryIsAvailable = false
    private var longRetryMillis = -1
    private var longRetryIsRunning = false
    private var longRetryJob: Job? = null

    // ViewPortVisibility
    private var viewportVisibilityListener: ((isVisible: Boolean) -> Unit)? = null

    companion object {
        const val DEFAULT_MAX_REFRESH_RETRIES = 3

        // 30 seconds
        const val DEFAULT_RETRY_TIME_IN_MILLIS = 30000

        /**
         * 119500 ms is 119.5 seconds.
         */
        const val DEFAULT_LONG_RETRY_TIME_IN_MILLIS = 119500
    }

    fun setUp(
        tag: String,
        autoRefreshInMillis: Int,
        retryTimeInMillis: Int,
        maxRetriesTries: Int,
        longRetryMillis: Int,
        onRefresh: () -> Unit,
        onRetry: () -> Unit
    ) {
        this.tag = "$tag-Refresh"

        // SimpleRefresh Set up
        refreshTimeInMillis = autoRefreshInMillis
        this.onRefresh = onRefresh

        // Logic for SimpleRefresh
        if (refreshTimeInMillis > 0) {
            // div(1000.0) gives seconds as a Double, so 30000 logs as 30.0.
            R89LogUtil.d(this.tag, "Refresh Set up" + " with -> \nseconds: ${refreshTimeInMillis.div(1000.0)} \n")
        } else {
            refreshNotAvailable = true
            R89LogUtil.i(
                tag,
                "Refresh is not available, time is equal or less than 0 seconds"
            )
        }

        // Retry Set up
        this.retryTimeInMillis = retryTimeInMillis
        this.maxTries = maxRetriesTries
        this.onRetry = onRetry

        // Logic for Retry
        if (maxTries > 0) {
            R89LogUtil.d(
                this.tag,
                "Retry Set up" + " with -> \nseconds: ${retryTimeInMillis.div(1000.0)} \n" + "maxTries: $maxRetriesTries", false
            )
        } else {
            retryNotAvailable = true
            R89LogUtil.i(
                tag,
                "Retry is not available, time is equal or less than 0 seconds or amount of tries is less than 1"
            )
        }

        // Long Retry

        this.longRetryMillis = longRetryMillis

        // Unlike the other two timers, long retry sets its availability flag in both branches.
        if (this.longRetryMillis > 0) {
            longRetryIsAvailable = true
            R89LogUtil.d(this.tag, "Long Retry Set up" + " with -> \nseconds: ${longRetryMillis.div(1000.0)} \n", false)
        } else {
            longRetryIsAvailable = false
            R89LogUtil.i(
                tag,
                "Long Retry is not available, time is equal or less than 0 seconds"
            )
        }
    }

    fun startRefresh() {
        if (refreshNotAvailable) {
            R89LogUtil.i(
                tag,
                "Refresh is not available, not starting it"
            )
            return
        }

        // The flag stays true until callOnRefresh or stopRefresh runs. A refresh that is waiting
        // for the viewport to become visible still counts as running, so it cannot be scheduled
        // twice.
        if (refreshIsRunning) {
            R89LogUtil.w(tag, "Refresh is already running")
            return
        }
        refreshIsRunning = true

        refreshJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            delay(refreshTimeInMillis.toLong())
            R89LogUtil.d(tag, "Refresh happens now", false)

            // The visibility check, the refresh callback and the visibility subscription all run on
            // the main thread, as stopRefresh does. Only the waiting happens on IO.
            val isViewportVisible = withContext(Dispatchers.Main) {
                viewportVisibilityChecker.checkViewportVisibility()
            }

            // When the view is hidden, no refresh happens now; the listener calls callOnRefresh
            // once visibility is reported.
            if (isViewportVisible) {
                R89LogUtil.d(tag, "Viewport is visible, executing refresh", false)
                withContext(Dispatchers.Main) { callOnRefresh() }
            } else {
                withContext(Dispatchers.Main) { subscribeForViewPortVisibilityCheck() }
            }
        }
    }

    /**
     * Cancels a pending delay and also removes any visibility listener, so a viewport that becomes
     * visible later cannot trigger a refresh after a stop.
     */
    fun stopRefresh() {
        if (refreshNotAvailable) {
            R89LogUtil.i(
                tag,
                "Refresh is not available, not stopping it"
            )
            return
        }

        if (refreshIsRunning) {
            refreshJob?.cancel()
            refreshJob = null
            refreshIsRunning = false
            unsubscribeForViewPortVisibilityCheck()
        } else {
            R89LogUtil.w(tag, "can't stop Refresh, it's already not running")
        }
    }

    private fun subscribeForViewPortVisibilityCheck() {
        R89LogUtil.d(tag, "Viewport is not visible, waiting for it to be visible", false)
        val listener: (isVisible: Boolean) -> Unit = { isVisible: Boolean ->

            if (isVisible) {
                R89LogUtil.d(tag, "Viewport became visible, refreshing", false)
                callOnRefresh()
                // The listener removes itself after one refresh, so later visibility changes do
                // not refresh again.
                unsubscribeForViewPortVisibilityCheck()
            }
        }
        // Removing the previous listener first keeps at most one listener from this controller
        // registered with the checker.
        unsubscribeForViewPortVisibilityCheck()
        viewportVisibilityListener = listener
        viewportVisibilityChecker.subscribeToVisibility(listener)
    }

    private fun unsubscribeForViewPortVisibilityCheck() {
        viewportVisibilityListener?.let { listener ->
            viewportVisibilityChecker.unsubscribe(listener)
            viewportVisibilityListener = null
        }
    }

    /**
     * The running flag clears only after onRefresh returns. A startRefresh call made from inside
     * onRefresh is therefore rejected as already running.
     */
    internal fun callOnRefresh() {
        onRefresh?.invoke()
        refreshIsRunning = false
    }

    /**
     * Cancels the long retry before the availability check, so the long retry is reset even when
     * regular retry is unavailable.
     */
    fun resetRetry() {
        resetLongRetry()

        if (retryNotAvailable) {
            R89LogUtil.w(tag, "retry is not available, not resetting it")
            return
        }

        // Zeroing the counter gives the caller a fresh set of maxTries attempts.
        currentRetries = 0
        if (retryIsRunning) {
            retryJob?.cancel()
            retryJob = null
            retryIsRunning = false
        } else {
            R89LogUtil.w(tag, "can't stop Refresh, it's already not running")
        }
    }

    /**
     * @return true if max retries reached or retry is not available
     */
    fun reTry(): Boolean {
        // Returning true here lets callers treat "unavailable" the same as "exhausted".
        if (retryNotAvailable) {
            R89LogUtil.i(tag, "retry is not available, not retrying")
            return true
        }

        if (retryIsRunning) {
            R89LogUtil.w(tag, "Retry is already running")
            // Returns false because a retry is still pending, so the caller must not treat the
            // retries as exhausted.
            return false
        }
        retryIsRunning = true

        // With maxTries 2, calls one and two schedule retries; a third call after both fire
        // reaches the else branch and returns true.
        if (currentRetries < maxTries) {
            currentRetries++
            R89LogUtil.d(tag, "Retrying $currentRetries out of $maxTries", false)
            retryJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
                delay(retryTimeInMillis.toLong())
                R89LogUtil.d(tag, "Retry happens now", false)

                withContext(Dispatchers.Main) { callOnRetry() }
            }
            return false
        } else {
            R89LogUtil.d(tag, "Max retries reached", false)
            return true
        }
    }

    internal fun callOnRetry() {
        onRetry?.invoke()
        // Cleared after the callback, so a reTry call from inside onRetry is rejected as already
        // running.
        retryIsRunning = false
    }

    // Long Retry
    fun hasLongRetry(): Boolean {
        return longRetryIsAvailable
    }

    /**
     * Only cancels a pending long retry; the availability from setUp is left unchanged.
     */
    private fun resetLongRetry() {
        if (!longRetryIsAvailable) {
            R89LogUtil.w(tag, "long retry is not available, not resetting it")
            return
        }

        if (longRetryIsRunning) {
            longRetryJob?.cancel()
            longRetryJob = null
            longRetryIsRunning = false
        } else {
            R89LogUtil.w(tag, "can't stop Long Retry, it's already not running")
        }
    }

    fun startLongRetry() {
        if (!hasLongRetry()) {
            R89LogUtil.i(tag, "long retry is not available, not retrying")
            return
        }
        if (longRetryIsRunning) {
            R89LogUtil.w(tag, "long retry is already running")
            return
        }

        R89LogUtil.i(tag, "Long Retry is starting", false)
        longRetryIsRunning = true

        // Runs independently of currentRetries and maxTries; its only guards are availability and
        // the running flag.
        longRetryJob = CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            delay(longRetryMillis.toLong())
            R89LogUtil.d(tag, "Long Retry happens now", false)
            withContext(Dispatchers.Main) { callOnLongRetry() }
        }
    }

    // Long retry reuses the regular retry callback
    internal fun callOnLongRetry() {
        onRetry?.invoke()
        // Clearing the flag lets startLongRetry schedule another long retry.
        longRetryIsRunning = false
    }
}
