/*
 * Backs ISimpleDataSave with one mutable map that every editor writes to directly. A put is
 * readable at once, and apply() has nothing left to do. Reads cast the stored value to the asked
 * type and fall back to the default when the key is absent or holds another type.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

/**
 * An ISimpleDataSave kept in a map, for tests.
 */
class InMemorySimpleDataSave : ISimpleDataSave {
    /**
     * Public, so tests can inspect or seed what was stored.
     */
    val values = mutableMapOf<String, Any>()

    /**
     * Each call returns a new editor, but all of them write to the same map. There is no pending
     * batch, so an editor dropped without apply() still keeps its writes.
     */
    override fun edit(): ISimpleDataSave.IEditor = object : ISimpleDataSave.IEditor {
        private fun put(key: String, value: Any): ISimpleDataSave.IEditor {
            values[key] = value
            return this
        }

        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putString(key: String, value: String) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        override fun remove(key: String): ISimpleDataSave.IEditor {
            values.remove(key)
            return this
        }

        override fun apply() {}
    }

    override fun contains(key: String) = key in values
    /**
     * A value stored by putInt is not read back by getLong: the safe cast fails and the default
     * comes back.
     */
    override fun getLong(key: String, defaultValue: Long) = values[key] as? Long ?: defaultValue
    override fun getInt(key: String, defaultValue: Int) = values[key] as? Int ?: defaultValue
    /**
     * An absent key gives defaultValue, which may be null.
     */
    override fun getString(key: String, defaultValue: String?) = values[key] as? String ?: defaultValue
    override fun getBoolean(key: String, defaultValue: Boolean) = values[key] as? Boolean ?: defaultValue
}
