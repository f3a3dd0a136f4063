/*
 * Holds the email and manager token used to send all logs to the server, plus the on/off flag for
 * that, all kept in the key value store. checkUserInput sends the entered credentials through
 * AuthoriseEmployeeRequest. Only when that request reports them correct are they kept in memory
 * and stored, and then the caller's onSuccess gets the result. Construction loads the stored
 * values and reapplies the flag to R89LogUtil.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequest
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequestBody
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

abstract class CommandSendLogs(
    private val request: AuthoriseEmployeeRequest,
    private val simpleDataStore: ISimpleDataSave,
) : CheatScreenCommand {

    protected fun getEmail() = storedEmail

    protected fun getManagerToken() = storedManagerToken

    protected fun getSendAllLogsToServer() = storedSendAllLogsToServer

    /**
     * Set at construction from the store, and replaced only after a request reports the
     * credentials correct.
     */
    private var storedEmail: String? = null

    private var storedManagerToken: String? = null

    private var storedSendAllLogsToServer = false

    internal fun checkUserInput(
        body: AuthoriseEmployeeRequestBody,
        networkFailure: (Throwable) -> Unit,
        onSuccess: (credentialsCorrect: Boolean) -> Unit
    ) {
        request.invoke(
            body,
            onSuccess = {
                if (it) {
                    // Credentials are stored only on a true result, yet a false result still
                    // reaches onSuccess, so callers must check it. Network errors are logged and
                    // passed to networkFailure, leaving stored values unchanged.
                    storedEmail = body.email
                    storedManagerToken = body.managerToken
                    simpleDataStore
                        .edit()
                        .putString(SEND_ALL_LOGS_TO_SERVER_EMAIL, storedEmail!!)
                        .putString(SEND_ALL_LOGS_TO_SERVER_TOKEN, storedManagerToken!!)
                        .apply()
                }
                onSuccess(it)
            },
            networkFailure = {
                R89LogUtil.e(TAG, it)
                networkFailure(it)
            }
        )
    }

    /**
     * Updates memory, the store and R89LogUtil together so the three agree.
     */
    protected fun setSendAllLogsToServer(enabled: Boolean) {
        storedSendAllLogsToServer = enabled
        simpleDataStore
            .edit()
            .putBoolean(SEND_ALL_LOGS_TO_SERVER_KEY, enabled)
            .apply()
        R89LogUtil.setSendAllLogs(enabled)
    }

    override fun isFullScreenCommand() = false

    init {
        storedEmail = simpleDataStore.getString(SEND_ALL_LOGS_TO_SERVER_EMAIL, "")
        storedManagerToken = simpleDataStore.getString(SEND_ALL_LOGS_TO_SERVER_TOKEN, "")
        storedSendAllLogsToServer = simpleDataStore.getBoolean(SEND_ALL_LOGS_TO_SERVER_KEY, false)
        setSendAllLogsToServer(storedSendAllLogsToServer)
    }

    companion object {
        const val TAG = "CommandSendLogs"
        const val SEND_ALL_LOGS_TO_SERVER_KEY = "r89_send_all_logs_to_server"
        const val SEND_ALL_LOGS_TO_SERVER_EMAIL = "r89_send_all_logs_to_server_email"
        const val SEND_ALL_LOGS_TO_SERVER_TOKEN = "r89_send_all_logs_to_server_token"
    }
}
