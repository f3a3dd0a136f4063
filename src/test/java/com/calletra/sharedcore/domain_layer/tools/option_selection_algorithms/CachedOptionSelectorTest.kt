/*
 * Shares one in-memory store between selectors made by OptionSelectorFactory. This checks that
 * what a selector learns is kept per cache name and version and carries over to later selector
 * instances.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The revenue-learning selector made by the factory keeps what it learnt under its cache name and
 * version, so a new selector of the same name and version goes on from there.
 */
class CachedOptionSelectorTest {

    private val dataSave = InMemorySimpleDataSave()

    /**
     * Builds a selector under the name "app-open" with the given version and adds the units in the
     * given order. The order matters because an untrained selector tries its units in that order.
     */
    private fun selector(version: Int, vararg adUnits: String): IOptionSelector<String> =
        OptionSelectorFactory(dataSave).createUCBOneOptionSelector<String>("app-open", version).apply {
            adUnits.forEach { add(it) }
        }

    /**
     * Trains a version 1 selector. The first unit tried earns 0.9 and the second 0.2, so
     * afterwards the first is preferred.
     */
    private fun learn() {
        selector(1, "adManager", "adMob").apply {
            update(select()!!, 0.9)
            update(select()!!, 0.2)
        }
    }

    @Test
    fun aSelectorOfTheSameNameAndVersionPicksByWhatWasLearnt() {
        learn()

        // Without the cache the first unit added ("adMob") would be tried first.
        assertEquals("adManager", selector(1, "adMob", "adManager").select())
    }

    @Test
    fun aSelectorOfAnotherVersionStartsAgain() {
        learn()

        // Version 2 shares the name but not the learning, so the first unit added is tried first.
        assertEquals("adMob", selector(2, "adMob", "adManager").select())
    }
}
