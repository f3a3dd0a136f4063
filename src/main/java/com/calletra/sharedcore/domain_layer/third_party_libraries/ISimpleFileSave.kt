/*
 * Declares appending, clearing and downloading of the SDK's single log file.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

/**
 * One text file the SDK appends its logs to.
 */
interface ISimpleFileSave {
    fun downloadFile()
    fun clearFile()
    fun appendLogToFile(log: String)
}
