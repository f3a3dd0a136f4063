/*
 * Runs a one-shot countdown as a coroutine launched in the given scope and dispatcher, and calls
 * onTimerFinish after the delay. The timerIsRunning flag blocks overlapping starts and is cleared
 * by stop or just before the callback; reStart stops first, so the new period always takes effect.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.timer

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class R89Timer(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    internal val onTimerFinish: () -> Unit,
) {
    private var job: Job? = null
    internal var timerIsRunning = false

    fun startInSeconds(
        period: Int,
    ) {
        // The multiplication is done as Long, so 3 becomes 3000 ms and large second counts cannot
        // overflow Int.
        val timeAmountInMillis = period * 1000L
        startInMillis(timeAmountInMillis)
    }

    fun startInMillis(
        period: Long,
    ) {
        // A start while a countdown is pending is logged and ignored, so the earlier deadline
        // stays.
        if (timerIsRunning) {
            R89LogUtil.e("R89Time", "Timer is already running")
            return
        }

        timerIsRunning = true

        job = scope.launch(dispatcher) {
            delay(period)
            // Cleared before the callback, so a timer started again from inside onTimerFinish
            // stays running.
            timerIsRunning = false
            onTimerFinish()
        }
    }

    fun stop() {
        if (timerIsRunning) {
            // Cancelling drops the pending onTimerFinish call.
            job?.cancel()
            job = null
            timerIsRunning = false
        }
    }

    fun reStart(
        timeAmountInSeconds: Int,
    ) {
        stop()
        startInSeconds(timeAmountInSeconds)
    }

    fun reStart(
        timeInMillis: Long,
    ) {
        stop()
        startInMillis(timeInMillis)
    }

    fun isRunning(): Boolean {
        return timerIsRunning
    }
}
