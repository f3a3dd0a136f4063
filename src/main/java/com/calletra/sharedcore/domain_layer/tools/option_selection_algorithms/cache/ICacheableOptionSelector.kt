/*
 * Extends IOptionSelector with hooks that save and load one option's state under a key in an
 * ISimpleDataSave. CachedOptionSelector supplies the key and calls these hooks.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector

interface ICacheableOptionSelector<T> : IOptionSelector<T> {
    fun store(option: T, optionKey: String, simpleDataSave: ISimpleDataSave)

    fun restore(option: T, optionKey: String, simpleDataSave: ISimpleDataSave)
}
