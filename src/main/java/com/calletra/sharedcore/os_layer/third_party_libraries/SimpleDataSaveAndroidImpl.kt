/*
 * Stores small settings in Android SharedPreferences: reads delegate directly, while writes are
 * staged on an editor obtained from edit. None of them take effect until apply is called.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.content.SharedPreferences
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

class SimpleDataSaveAndroidImpl(
    private val prefs: SharedPreferences,
) : ISimpleDataSave {

    private class EditorImpl(
        private val editor: SharedPreferences.Editor,
    ) : ISimpleDataSave.IEditor {
        /**
         * Each put and remove returns this same wrapper, so calls can be chained before apply.
         */
        override fun putLong(key: String, value: Long) = apply {
            editor.putLong(key, value)
        }

        override fun putInt(key: String, value: Int) = apply {
            editor.putInt(key, value)
        }

        override fun putString(key: String, value: String) = apply {
            editor.putString(key, value)
        }

        override fun putBoolean(key: String, value: Boolean) = apply {
            editor.putBoolean(key, value)
        }

        override fun remove(key: String) = apply {
            editor.remove(key)
        }

        /**
         * SharedPreferences updates memory at once and writes to disk in the background.
         */
        override fun apply() {
            editor.apply()
        }
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return prefs.getLong(key, defaultValue)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return prefs.getString(key, defaultValue)
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    override fun edit(): ISimpleDataSave.IEditor {
        // Each call wraps a new platform editor, so changes staged on it are lost if apply is
        // never called.
        return EditorImpl(prefs.edit())
    }

}
