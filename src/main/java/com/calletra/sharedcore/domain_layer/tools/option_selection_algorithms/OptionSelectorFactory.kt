/*
 * Builds option selectors around one injected ISimpleDataSave: createUCBOneOptionSelector wraps a
 * new UCBOneMABOptionSelector in a CachedOptionSelector given the cache version, name and store,
 * while createProbabilityOptionSelector returns a new ProbabilityOptionSelector that uses none of
 * them.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache.CachedOptionSelector

class OptionSelectorFactory(
    private val simpleDataSave: ISimpleDataSave,
) {
    fun <T> createUCBOneOptionSelector(
        cacheName: String,
        cacheVersion: Int,
    ): IOptionSelector<T> {
        return CachedOptionSelector(
            cacheVersion,
            cacheName,
            simpleDataSave,
            UCBOneMABOptionSelector()
        )
    }

    fun <T> createProbabilityOptionSelector(): IOptionSelector<T> {
        return ProbabilityOptionSelector()
    }
}
