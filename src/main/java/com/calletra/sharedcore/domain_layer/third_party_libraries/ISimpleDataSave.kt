/*
 * Declares a key-value store contract. Reads use typed getters that take a fallback value, and
 * writes are staged on the IEditor returned by edit(), then committed with apply().
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface ISimpleDataSave {

    fun edit(): IEditor
    fun contains(key: String): Boolean
    fun getLong(key: String, defaultValue: Long): Long
    fun getInt(key: String, defaultValue: Int): Int
    fun getString(key: String, defaultValue: String?): String?
    fun getBoolean(key: String, defaultValue: Boolean): Boolean

    interface IEditor {
        /**
         * Each put returns the editor, so calls can be chained before apply().
         */
        fun putLong(key: String, value: Long): IEditor
        fun putInt(key: String, value: Int): IEditor
        fun putString(key: String, value: String): IEditor
        fun putBoolean(key: String, value: Boolean): IEditor
        fun remove(key: String): IEditor

        fun apply()
    }
}
