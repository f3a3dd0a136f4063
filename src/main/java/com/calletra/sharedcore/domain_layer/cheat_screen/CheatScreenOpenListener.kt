/*
 * Watches every touch event from the global interceptor and calls showCheatScreen when exactly
 * four fingers are still down at the moment an R89Timer runs out. Each change in the number of
 * fingers restarts the countdown, and lifting the last finger stops it. The input callback writes
 * holdingFingers and timeToWait, and the timer callback reads them on Dispatchers.IO. The first
 * hold needs 9 seconds; once the screen has opened, later holds need only 500 ms.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen

import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEvent
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEventType
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import kotlinx.coroutines.Dispatchers

abstract class CheatScreenOpenListener(
    interceptor: R89GlobalInputInterceptor,
) {
    private val timer: R89Timer
    private var timeToWait: Long
    /**
     * Pointer count from the latest event, checked only when the timer finishes, so five fingers
     * at expiry open nothing.
     */
    private var holdingFingers = 0

    init {
        interceptor.subscribeToInputEvents {
            listenToInput(it)
        }

        timeToWait = HOLD_THRESHOLD

        timer = R89Timer(
            scope = CoroutineManager.r89Scope,
            dispatcher = Dispatchers.IO,
            onTimerFinish = {
                if (holdingFingers == HOLD_FINGERS_COUNT) {
                    // Takes effect from the next start or restart, so every later hold after the
                    // first opening needs only half a second.
                    timeToWait = 500L
                    showCheatScreen()
                }
            }
        )
    }

    private fun listenToInput(
        touchEvent: TouchEvent
    ) {
        // Restarting on each pointer change means the same four fingers must rest unchanged for
        // the whole wait.
        when (touchEvent.type) {
            TouchEventType.ACTION_DOWN -> {
                holdingFingers = touchEvent.pointerCount
                timer.startInMillis(timeToWait)
            }

            TouchEventType.ACTION_POINTER_DOWN -> {
                holdingFingers = touchEvent.pointerCount
                timer.reStart(timeToWait)
            }

            TouchEventType.ACTION_POINTER_UP -> {
                holdingFingers = touchEvent.pointerCount
                timer.reStart(timeToWait)
            }

            TouchEventType.ACTION_CANCEL -> {
                holdingFingers = touchEvent.pointerCount
                timer.reStart(timeToWait)
            }

            TouchEventType.ACTION_UP -> {
                holdingFingers = touchEvent.pointerCount
                timer.stop()
            }
        }
    }

    abstract fun showCheatScreen()

    companion object {
        private const val HOLD_THRESHOLD: Long = 9_000L
        const val HOLD_FINGERS_COUNT = 4
    }
}
