package com.calletra.sharedcore.os_layer.extensions

import android.view.View
import android.view.ViewGroup

/**
 * The view's parent when it is a ViewGroup; null when the view is detached.
 */
fun View.getParentAsViewGroup(): ViewGroup? = parent as? ViewGroup
