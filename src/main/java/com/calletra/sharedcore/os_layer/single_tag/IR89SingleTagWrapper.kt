/*
 * Contract for a wrapper that exposes its ViewGroup and places itself in a view hierarchy.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.view.ViewGroup

interface IR89SingleTagWrapper {
    val view: ViewGroup
    fun placeSingleTagWrapperInHierarchy()
}
