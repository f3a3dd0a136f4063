/*
 * Routes each SDK log line to Logcat, mapping the six log levels one to one onto the
 * android.util.Log calls with tag and message passed through unchanged, ASSERT going to Log.wtf.
 */
package com.calletra.sharedcore.os_layer.log_tool

import android.util.Log
import com.calletra.sharedcore.domain_layer.log_tool.IOSLogger
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels

/**
 * Prints the SDK's logs to Logcat.
 */
class OSLoggerAndroidImpl : IOSLogger {
    override fun print(logLevel: LogLevels, tag: String, message: String) {
        when (logLevel) {
            LogLevels.VERBOSE -> Log.v(tag, message)
            LogLevels.DEBUG -> Log.d(tag, message)
            LogLevels.INFO -> Log.i(tag, message)
            LogLevels.WARNING -> Log.w(tag, message)
            LogLevels.ERROR -> Log.e(tag, message)
            LogLevels.ASSERT -> Log.wtf(tag, message)
        }
    }
}
