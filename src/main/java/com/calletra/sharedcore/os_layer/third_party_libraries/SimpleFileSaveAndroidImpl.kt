/*
 * Keeps one plain-text log in the app's private files directory and lets the user take it out of
 * the app. The constructor fixes the file name as package name, underscore, logFileName, and
 * creates the file if it is missing. appendLogToFile and clearFile open a fresh writer on each
 * call, so no stream stays open between calls. downloadFile reads the same file: on Android 10 and
 * later it copies it into shared Downloads, then on every version it offers it through a send
 * intent. appendLogToFile and clearFile log I/O failures rather than throwing them.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

@Suppress("BlockingMethodInNonBlockingContext")
class SimpleFileSaveAndroidImpl constructor(
    private val context: Context,
    logFileName: String
): ISimpleFileSave {

    private var TAG = "SimpleFileSave"
    private var file: File? = null
    /**
     * Authority passed to FileProvider.getUriForFile; it has to match a provider declared for this
     * package, or getUriForFile throws.
     */
    private val fileProviderAuthority = "${context.packageName}.com.calletra.android.fileprovider"
    private val fileFinalName = "${context.packageName}_$logFileName"

    init {
        val filesDir = context.filesDir
        val file = File(filesDir, fileFinalName)
        try {
            if (!file.exists()) file.createNewFile()
        } catch (e: IOException) {
            R89LogUtil.e(TAG, e)
        }

        // Assigned even when creation failed, so later FileWriter calls may still create the file
        // themselves.
        this.file = file
    }

    override fun downloadFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Copies the file to the Downloads folder for user to access
            val resolver = context.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileFinalName)
                put( MediaStore.MediaColumns.MIME_TYPE, "text/plain")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }

            // A null uri or a failed write skips the toast, which tells of a finished copy only.
            val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            var saved = false
            FileInputStream(file!!).use { input ->
                uri?.let {
                    try {
                        resolver.openOutputStream(it)?.use { output ->
                            input.copyTo(output, DEFAULT_BUFFER_SIZE)
                            saved = true
                        }
                    } catch (e: IOException) {
                        R89LogUtil.e(TAG, e)
                    }
                }
            }

            if (saved) {
                Toast.makeText(context, "$fileFinalName was saved to your Downloads folder", Toast.LENGTH_SHORT).show()
            }
        }

        // This prompts the user directly through an Android FileProvider (Not direct download)
        val uri: Uri = FileProvider.getUriForFile(context, fileProviderAuthority, file!!)
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            setDataAndType(uri, "text/plain")
            putExtra(Intent.EXTRA_STREAM, uri)
            // NEW_TASK is needed to start an activity from a non-Activity context, and the read
            // grant lets the receiving app open the content URI.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(sendIntent)
    }

    override fun clearFile() {
        try {
            // Opening with append set to false truncates the file to zero length before the empty
            // write.
            FileWriter(file, false).use { fileWriter ->
                fileWriter.write("")
            }
        } catch (e: IOException) {
            R89LogUtil.e(TAG, e)
        }
    }

    override fun appendLogToFile(log: String) {
        try {
            // Each entry gets a trailing line separator, and closing the writers flushes it before
            // the method returns.
            FileWriter(file, true).use { fileWriter ->
                BufferedWriter(fileWriter).use { bufferedWriter ->
                    bufferedWriter.append(log).also { bufferedWriter.newLine() }
                }
            }
        } catch (e: IOException) {
            R89LogUtil.e(TAG, e, true)
        }
    }
}
