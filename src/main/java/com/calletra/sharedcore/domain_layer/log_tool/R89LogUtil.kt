/*
 * Each call of v, d, i, w, e or wtf goes through log, which stores the entry, prints it if the
 * level allows, and may then save and send it. Loggers and forwarders come from the setters; until
 * they are set, printing, saving or sending does nothing. The mode flags are plain vars read on
 * every call, so a toggle takes effect from the next entry.
 */
package com.calletra.sharedcore.domain_layer.log_tool

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The SDK's log. Every entry is kept in memory for the log reader; entries at or above the log
 * level are printed by the OS logger and the helper logger. When the cheat screen turns them on,
 * entries are also appended to the log file and sent to the diagnostics service.
 *
 * The last parameter, shouldSendLog, marks an entry logged by the file or send path itself: it is
 * kept and printed but not forwarded again, so forwarding never loops.
 */
object R89LogUtil {

    /**
     * The VERBOSE default prints everything once a logger is set.
     */
    private var logLevel = LogLevels.VERBOSE
    private var osLogger: IOSLogger? = null
    private var helperLogger: IR89Logger? = null
    /**
     * When true and a helper logger is set, the helper prints instead of the OS logger.
     */
    private var replaceOsLogger = false

    private var saveLogs = false
    private var sendAllLogs = false
    private var logFile: ISimpleFileSave? = null
    private var logSender: ((priority: String, tag: String, message: String) -> Unit)? = null

    /**
     * Guarded by synchronized(logs) in log and allLogs.
     */
    private val logs = mutableListOf<String>()

    /**
     * A copy of every entry so far, oldest first.
     */
    val allLogs: List<String>
        get() = synchronized(logs) { logs.toList() }

    fun setLogLevel(level: LogLevels) {
        logLevel = level
    }

    fun setOSLogger(logger: IOSLogger) {
        osLogger = logger
    }

    fun setHelperLogger(logger: IR89Logger, replaceOsLogger: Boolean) {
        helperLogger = logger
        this.replaceOsLogger = replaceOsLogger
    }

    /**
     * Where saved entries are written and how an entry is sent; set once at start-up.
     */
    fun setLogForwarders(file: ISimpleFileSave, sender: (priority: String, tag: String, message: String) -> Unit) {
        logFile = file
        logSender = sender
    }

    fun setSaveLogs(saveLogs: Boolean) {
        this.saveLogs = saveLogs
    }

    fun setSendAllLogs(sendAllLogs: Boolean) {
        this.sendAllLogs = sendAllLogs
    }

    /**
     * v, w and wtf take no shouldSendLog, so their entries can always be saved and sent.
     */
    fun v(tag: String, message: String) = log(LogLevels.VERBOSE, tag, message, false)

    fun d(tag: String, message: String, shouldSendLog: Boolean = false) = log(LogLevels.DEBUG, tag, message, shouldSendLog)

    fun i(tag: String, message: String, shouldSendLog: Boolean = false) = log(LogLevels.INFO, tag, message, shouldSendLog)

    fun w(tag: String, message: String) = log(LogLevels.WARNING, tag, message, false)

    fun e(tag: String, message: String, shouldSendLog: Boolean = false) = log(LogLevels.ERROR, tag, message, shouldSendLog)

    /**
     * Logs the full stack trace as the message.
     */
    fun e(tag: String, throwable: Throwable, shouldSendLog: Boolean = false) =
        log(LogLevels.ERROR, tag, throwable.stackTraceToString(), shouldSendLog)

    fun wtf(tag: String, message: String) = log(LogLevels.ASSERT, tag, message, false)

    private fun log(level: LogLevels, tag: String, message: String, shouldSendLog: Boolean) {
        // The format is level initial, tag and message, e.g. E/Net: timeout; it is stored before
        // the level check, so every level is kept.
        synchronized(logs) { logs.add("${level.name[0]}/$tag: $message") }

        if (level >= logLevel) {
            if (!replaceOsLogger || helperLogger == null) osLogger?.print(level, tag, message)
            helperLogger?.print(level, tag, message)
        }

        // Entries flagged by the forwarding paths stop here, so a failing send cannot log, send
        // and fail again.
        if (shouldSendLog) return
        if (saveLogs) {
            val entry = buildJsonObject {
                put("priority", JsonPrimitive(level.name))
                put("tag", JsonPrimitive(tag))
                put("message", JsonPrimitive(message))
            }
            // The trailing comma separates entries appended one after another, e.g.
            // {"priority":"ERROR",...},
            logFile?.appendLogToFile("$entry,")
        }
        if (sendAllLogs) logSender?.invoke(level.name, tag, message)
    }
}
