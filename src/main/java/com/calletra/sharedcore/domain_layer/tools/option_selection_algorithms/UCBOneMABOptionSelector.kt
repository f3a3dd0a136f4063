/*
 * Chooses among added options with an upper-confidence-bound bandit. select first hands out each
 * option once in insertion order, then returns the option with the highest normalized average
 * weight plus the bonus sqrt(2 ln N / n). update folds a reported weight into that option's
 * running average, scaled by the largest weight seen so far. store and restore save one option's
 * counters, plus the shared totals, as JSON under a key. The running average divides by the
 * option's try count, which only select increments, so an option is expected to be selected before
 * it is updated.
 */
package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.cache.ICacheableOptionSelector
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.math.ln
import kotlin.math.sqrt

class UCBOneMABOptionSelector<T> : ICacheableOptionSelector<T> {
    companion object {
        const val TAG = "UCBOneMAB"
    }

    /**
     * Insertion order matters: the exploration phase indexes into this list by try number.
     */
    private val options: MutableList<T> = mutableListOf()
    private val optionsTotalTryCount: MutableMap<T, Int> = mutableMapOf()
    private val optionsAverageWeight: MutableMap<T, Double> = mutableMapOf()
    private var totalTryCount = 0
    /**
     * Averages are kept as fractions of this value, so they stay between 0 and 1 for nonnegative
     * weights.
     */
    private var maxWeight = 0.0
    private var loggingEnabled = true

    override fun add(option: T) {
        options.add(option)
        optionsAverageWeight[option] = 0.0
        optionsTotalTryCount[option] = 0
    }

    override fun select(): T? {
        // The counter is raised before choosing, so the first call sees 1 and explores index 0,
        // and ln(totalTryCount) in the score is never ln 0.
        totalTryCount++
        return getNextExplorationOption()?.also {
            incrementTotalTryCountForOption(it)
        }
            ?: getMaxUCBOption()?.also {
                incrementTotalTryCountForOption(it)
            }
    }

    override fun update(option: T, weight: Double) {
        if (weight > maxWeight) {
            // The old averages are rescaled before maxWeight changes. For example, with old max 4
            // and an average of 0.5 (raw 2), a new weight of 8 turns the average into 0.25, which
            // is still raw 2, and this weight normalizes to 1.0.
            rearrangeOptionWeights(maxWeight, weight)
            maxWeight = weight
        }
        // Before any positive weight, maxWeight is 0 and a weight of 0 stays 0 (not 0 / 0 = NaN).
        val normalizedWeight = if (maxWeight > 0.0) weight / maxWeight else 0.0

        val optionTotalTryCount = getTotalTryCountForOption(option)
        val optionAverageWeight = getAverageWeightForOption(option)

        // Incremental mean: with average 0.5, a count of 2 and a normalized weight of 1.0, the new
        // average is 0.5 + 0.5 / 2 = 0.75.
        optionsAverageWeight[option] = optionAverageWeight +
                (normalizedWeight - optionAverageWeight) / optionTotalTryCount

        if (loggingEnabled) {
            R89LogUtil.v(
                TAG, "update " +
                        "w=$weight\t" +
                        "nw=$normalizedWeight" +
                        " option: $option"
            )
        }
    }

    override fun store(
        option: T,
        optionKey: String,
        simpleDataSave: ISimpleDataSave
    ) {
        val data = Data(
            optionsTotalTryCount[option],
            optionsAverageWeight[option],
            totalTryCount,
            maxWeight
        )
        // An encoding failure is swallowed, and nothing is written.
        runCatching {
            Json.encodeToString(Data.serializer(), data)
        }.getOrNull()?.let {
            simpleDataSave.edit()
                .putString(optionKey, it)
                .apply()
        }
    }

    override fun restore(
        option: T,
        optionKey: String,
        simpleDataSave: ISimpleDataSave
    ) {
        simpleDataSave.getString(optionKey, "")?.let { serialized ->
            if (serialized.isNotBlank()) {
                runCatching {
                    Json.decodeFromString(Data.serializer(), serialized)
                }.getOrNull()?.let { data ->
                    data.maxWeight?.let { value ->
                        if (value > maxWeight) {
                            maxWeight = value
                        }
                    }
                    data.totalTryCount?.let { count ->
                        if (count > totalTryCount) {
                            totalTryCount = count
                        }
                    }
                    data.optionAverageReward?.let { weight ->
                        optionsAverageWeight[option] = weight
                    }
                    data.optionTotalTryCount?.let { count ->
                        optionsTotalTryCount[option] = count
                    }
                }
            }
        }
    }

    override fun toString(): String = optionsAverageWeight.toString()

    /**
     * The beginning part of algorithm. Iteratively explore all options.
     */
    private fun getNextExplorationOption(): T? {
        // With 3 options, totals 1 to 3 return indices 0 to 2, and at 4 the check 3 < 4 ends
        // exploration. With no options, the first call already returns null.
        val isIterativeExplorationCompleted = options.size < totalTryCount
        if (isIterativeExplorationCompleted) {
            return null
        }
        val nextOptionIndex = totalTryCount - 1
        return options[nextOptionIndex]
            .also { nextOption ->
                if (loggingEnabled) {
                    R89LogUtil.v(TAG, "Exploration option: $nextOption")
                }
            }
    }

    /**
     * Algorithm body
     */
    private fun getMaxUCBOption(): T? {
        var selectedOption: T? = null
        // Starting at 0 means an option wins only with a positive score. On a tie, the earlier
        // option is kept because the comparison is strict.
        var maxScore = 0.0

        options.forEach { option ->
            val optionTotalTryCount = getTotalTryCountForOption(option)
            val optionAverageWeight = getAverageWeightForOption(option)
            // With N = 4, n = 1 and an average of 0, the bonus is sqrt(2 * 1.386 / 1) ≈ 1.665. An
            // option with n = 0 gets an infinite bonus, so it wins.
            val ucb = sqrt(
                2
                    .times(ln(totalTryCount.toDouble()))
                    .div(optionTotalTryCount)
            )
            // a NaN score never passes the `score > maxScore` comparison, so it is never selected
            val score = optionAverageWeight.plus(ucb)

            if (loggingEnabled) {
                R89LogUtil.v(
                    TAG,
                    "score=$score\t" +
                            "w=$optionAverageWeight\tucb=$ucb\t" +
                            "option: " +
                            "$option"
                )
            }

            if (score > maxScore) {
                maxScore = score
                selectedOption = option
            }
        }
        if (loggingEnabled) {
            R89LogUtil.v(TAG, "Selected: $selectedOption")
        }
        return selectedOption
    }

    private fun incrementTotalTryCountForOption(option: T) {
        val optionTotalTryCount = optionsTotalTryCount[option] ?: 0
        optionsTotalTryCount[option] = optionTotalTryCount + 1
    }

    private fun getTotalTryCountForOption(option: T): Int = optionsTotalTryCount[option] ?: 0

    private fun getAverageWeightForOption(option: T): Double = optionsAverageWeight[option] ?: 0.0

    private fun rearrangeOptionWeights(
        oldMaxWeight: Double,
        newMaxWeight: Double
    ) {
        // Each stored average is multiplied by oldMax / newMax so that the raw value it represents
        // is unchanged. When the old max is 0, every average becomes 0.
        optionsAverageWeight.forEach { (option, weight) ->
            optionsAverageWeight[option] = weight * oldMaxWeight / newMaxWeight
        }
    }

    /**
     * The per-option fields are nullable because the map lookups in store return null for an
     * option that was never added. restore skips any null field.
     */
    @Serializable
    private data class Data(
        val optionTotalTryCount: Int?,
        val optionAverageReward: Double?,
        val totalTryCount: Int?,
        val maxWeight: Double?,
    )
}
