package com.calletra.sharedcore.os_layer.extensions

import android.content.Context
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels on this context's display, rounded.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
