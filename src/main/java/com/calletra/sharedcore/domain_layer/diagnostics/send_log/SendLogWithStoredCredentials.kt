/*
 * Turns one log entry into a diagnostics request by adding credentials read from ISimpleDataSave,
 * ignores success, and logs a failure.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandSendLogs
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

/**
 * R89LogUtil's sender: sends one log through [request] with the email and manager token the
 * "Send Logs" command stored after the last accepted check. The credentials are read on every
 * log, so a new check applies from the next log on.
 */
class SendLogWithStoredCredentials(
    private val request: SendLogRequest,
    private val simpleDataStore: ISimpleDataSave,
) : (String, String, String) -> Unit {

    /**
     * R89LogUtil calls this with the level name, tag and message; a missing key or a null read
     * becomes an empty email or token.
     */
    override fun invoke(priority: String, tag: String, message: String) {
        // A failed send is never retried, and success needs no action.
        request(
            priority = priority,
            tag = tag,
            message = message,
            email = simpleDataStore.getString(CommandSendLogs.SEND_ALL_LOGS_TO_SERVER_EMAIL, "") ?: "",
            managerToken = simpleDataStore.getString(CommandSendLogs.SEND_ALL_LOGS_TO_SERVER_TOKEN, "") ?: "",
            onSuccess = {},
            // Logged as an internal entry, so the failure is not sent again.
            onFailure = { R89LogUtil.e(TAG, "Log failed to send: ${it.message}", shouldSendLog = true) }
        )
    }

    companion object {
        /**
         * Tag for this class's failure entries.
         */
        private const val TAG = "SendLogWithStoredCredentials"
    }
}
