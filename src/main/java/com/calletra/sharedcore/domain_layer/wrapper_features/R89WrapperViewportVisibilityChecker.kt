/*
 * Notifies subscribed listeners when the wrapper's viewport visibility changes. The first
 * subscriber starts a single polling coroutine on Dispatchers.IO. It reads visibility on the main
 * thread every 300 ms and emits only when the reading differs from the previous one. Listeners are
 * invoked on the main thread, and removing the last listener cancels the job.
 */
package com.calletra.sharedcore.domain_layer.wrapper_features

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class R89WrapperViewportVisibilityChecker constructor(val wrapper: IR89Wrapper) {
    private var job: Job? = null
    internal var lastCheck: Boolean? = null
    internal var listeners: MutableList<(Boolean) -> Unit> = mutableListOf()
    private lateinit var flow: Flow<Boolean>

    fun subscribeToVisibility(listener: (Boolean) -> Unit) {
        listeners.add(listener)

        if (job == null) {
            job = CoroutineScope(Dispatchers.IO).launch {
                // Polls the viewport visibility and emits only when it changes
                flow = flow {
                    while (true) {
                        val isVisible = withContext(Dispatchers.Main) {
                            wrapper.isVisibleInViewport()
                        }

                        // The first reading only seeds lastCheck, so the initial state fires no
                        // event. For example, readings true, true, false emit a single false.
                        if (lastCheck != null && isVisible != lastCheck) {
                            emit(isVisible)
                        }

                        lastCheck = isVisible

                        delay(300)
                    }
                }

                flow.collect { visible ->
                    withContext(Dispatchers.Main) {
                        // Iterating over a copy lets a listener unsubscribe during its own
                        // callback without modifying the list being walked.
                        listeners.toList().forEach { it.invoke(visible) }
                    }
                }
            }
        }
    }

    fun checkViewportVisibility(): Boolean {
        return wrapper.isVisibleInViewport()
    }

    fun unsubscribe(listener: (Boolean) -> Unit) {
        listeners.remove(listener)

        if (job != null && listeners.isEmpty()) {
            job?.cancel()
            job = null
        }
    }
}
