/*
 * Checks UCBOneMABOptionSelector. Untried options are returned in the order they were added. Once
 * each has a revenue, the option with the higher score is chosen, and the first added wins ties.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The revenue-learning selector tries every ad unit once, in the order they were added, then picks
 * the unit with the best revenue plus exploration bonus.
 */
class UCBOneMABOptionSelectorTest {

    @Test
    fun triesEachOptionOnceInTheOrderAdded() {
        val selector = UCBOneMABOptionSelector<String>()
        selector.add("adManager")
        selector.add("adMob")

        // No update runs between the two selects, yet the second select returns the next option.
        assertEquals(listOf("adManager", "adMob"), listOf(selector.select(), selector.select()))
    }

    @Test
    fun thenPicksTheOptionWithTheHigherRevenue() {
        val selector = UCBOneMABOptionSelector<String>()
        selector.add("adManager")
        selector.add("adMob")
        // The first unit tried earns 0.2 and the second 0.9. With one try each, the exploration
        // bonus is equal, so the higher revenue decides.
        selector.update(selector.select()!!, 0.2)
        selector.update(selector.select()!!, 0.9)

        assertEquals("adMob", selector.select())
    }

    @Test
    fun aZeroRevenueBeforeAnyOtherKeepsTheOptionSelectable() {
        val selector = UCBOneMABOptionSelector<String>()
        selector.add("adManager")
        selector.add("adMob")
        // Zero is taken as a real revenue: both options have been tried and now score the same.
        selector.update(selector.select()!!, 0.0)
        selector.update(selector.select()!!, 0.0)

        // Both score the same, so the first added wins the tie.
        assertEquals("adManager", selector.select())
    }
}
