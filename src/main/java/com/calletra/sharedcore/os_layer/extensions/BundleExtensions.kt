package com.calletra.sharedcore.os_layer.extensions

import android.os.Bundle

/**
 * Every key of the bundle with its value as a string (lists and other values through toString).
 */
fun Bundle.toMap(): Map<String, String> =
    keySet().associateWith { key ->
        @Suppress("DEPRECATION")
        get(key).toString()
    }
