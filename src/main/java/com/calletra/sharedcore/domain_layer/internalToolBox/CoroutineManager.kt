/*
 * Holds one process-wide scope on the Default dispatcher, shared by SDK background work and never
 * cancelled here.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The SDK's long-lived scope: a failing job does not cancel the others.
 */
object CoroutineManager {
    val r89Scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
