/*
 * Switch for writing logs to a local file, with the setting kept in the key value store.
 * Construction reads the stored flag, pushes it to R89LogUtil and, when it is on, appends a
 * restart marker to the file. downloadFile hands off to the file store.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave

abstract class CommandSaveLogs(
    private val simpleDataStore: ISimpleDataSave,
    private val simpleFileStore: ISimpleFileSave,
): CheatScreenCommand {

    protected var saveLogs = false
        private set

    protected fun setSaveLogsInLogUtil(saveLogs: Boolean) {
        this.saveLogs = saveLogs
        simpleDataStore
            .edit()
            .putBoolean(SAVE_LOGS_TO_LOCAL_FILE_KEY, saveLogs)
            .apply()
        R89LogUtil.setSaveLogs(saveLogs)
        // Turning off clears the file and discards all saved logs; this also runs at construction
        // whenever the stored flag is false.
        if (!saveLogs) {
            R89LogUtil.d("CommandSaveLogs", "Clear logs after turning off")
            simpleFileStore.clearFile()
        }
    }

    protected fun downloadFile() {
        simpleFileStore.downloadFile()
    }

    override fun isFullScreenCommand() = false

    init {
        saveLogs =
            simpleDataStore.getBoolean(SAVE_LOGS_TO_LOCAL_FILE_KEY, false)
        setSaveLogsInLogUtil(saveLogs)
        if (saveLogs) {
            simpleFileStore.appendLogToFile("{\"re_started_message\":\"App Born --------------------------------------------------------------\"},")
        }
    }

    companion object {
        const val SAVE_LOGS_TO_LOCAL_FILE_KEY = "r89_save_logs"
    }
}
