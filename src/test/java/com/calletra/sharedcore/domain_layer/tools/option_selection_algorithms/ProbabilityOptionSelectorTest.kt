/*
 * Checks ProbabilityOptionSelector through repeated draws. An option's share follows the weight
 * its first update gave it, and a zero weight is never drawn. Nothing is drawn before any positive
 * weight, and later updates leave the weight as it was.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The probability selector picks each ad unit with a chance proportional to its first weight.
 */
class ProbabilityOptionSelectorTest {

    /**
     * Draws the given number of times and counts each result by value, null included.
     */
    private fun selectionCounts(selector: IOptionSelector<String>, draws: Int): Map<String?, Int> =
        (1..draws).map { selector.select() }.groupingBy { it }.eachCount()

    @Test
    fun picksEachOptionInProportionToItsWeight() {
        val selector = ProbabilityOptionSelector<String>()
        selector.add("adManager")
        selector.update("adManager", 0.25)
        selector.add("adMob")
        selector.update("adMob", 0.75)

        // Weights of 0.25 and 0.75 give an expected share of 0.75. Over 10,000 draws its standard
        // deviation is sqrt(0.75 × 0.25 / 10,000) ≈ 0.0043, so the 0.72 to 0.78 band is about
        // seven deviations wide on each side.
        val adMobShare = (selectionCounts(selector, 10_000)["adMob"] ?: 0) / 10_000.0

        assertTrue("AdMob share was $adMobShare", adMobShare in 0.72..0.78)
    }

    @Test
    fun neverPicksAnOptionOfWeightZero() {
        val selector = ProbabilityOptionSelector<String>()
        selector.add("adManager")
        selector.update("adManager", 1.0)
        selector.add("adMob")
        selector.update("adMob", 0.0)

        // All 1,000 draws must land on the weighted option, so the zero-weight option never
        // appears even as a key.
        assertEquals(mapOf<String?, Int>("adManager" to 1_000), selectionCounts(selector, 1_000))
    }

    @Test
    fun picksNothingBeforeAnyPositiveWeight() {
        val selector = ProbabilityOptionSelector<String>()
        selector.add("adManager")
        selector.add("adMob")

        // Options added without any weight give null, not an error.
        assertEquals(null, selector.select())
    }

    @Test
    fun keepsOnlyTheFirstWeightOfAnOption() {
        // Revenue updates after the configured probability do not change the selection.
        val selector = ProbabilityOptionSelector<String>()
        selector.add("adManager")
        selector.update("adManager", 1.0)
        selector.add("adMob")
        selector.update("adMob", 0.0)
        // The 100.0 comes after the second option's first weight of 0.0, and it is ignored.
        selector.update("adMob", 100.0)

        assertEquals(mapOf<String?, Int>("adManager" to 1_000), selectionCounts(selector, 1_000))
    }
}
