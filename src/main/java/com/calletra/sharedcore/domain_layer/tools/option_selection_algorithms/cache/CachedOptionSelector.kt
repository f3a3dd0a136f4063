/*
 * Wraps an ICacheableOptionSelector so that each option's state is saved through ISimpleDataSave.
 * Adding an option restores any state saved under its key, and selecting or updating an option
 * stores its state again. Keys are built from name, version and the option's string form.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector

class CachedOptionSelector<T>(
    private val version: Int,
    private val name: String,
    private val simpleDataSave: ISimpleDataSave,
    private val optionSelector: ICacheableOptionSelector<T>,
) : IOptionSelector<T> {
    override fun add(option: T) {
        optionSelector.add(option)
        optionSelector.restore(option, createKeyFor(option), simpleDataSave)
    }

    override fun select(): T? {
        val selected = optionSelector.select()
        if (selected != null) {
            optionSelector.store(selected, createKeyFor(selected), simpleDataSave)
        }

        return selected
    }

    override fun update(option: T, weight: Double) {
        optionSelector.update(option, weight)
        optionSelector.store(option, createKeyFor(option), simpleDataSave)
    }

    /**
     * Example: name "ads", version 3 and option "x" give "ads/3/x". Changing the version changes
     * every key, so state saved under the old version is no longer looked up.
     */
    private fun createKeyFor(item: T): String {
        return "$name/$version/$item"
    }
}
