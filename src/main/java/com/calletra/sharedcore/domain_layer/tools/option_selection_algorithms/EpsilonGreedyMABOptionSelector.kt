package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlin.random.Random

/**
 *
 * Epsilon Greedy multi-armed bandit algorithm.
 * This algorithm is used to select the option with the highest average weight.
 *
 * Options that were never selected are tried first. After that, with a chance of [explorationProbability]
 * a random option is explored, otherwise the option with the highest average weight is exploited.
 */
class EpsilonGreedyMABOptionSelector<T>(
    private val explorationProbability: Float,
) : IOptionSelector<T> {

    private val options = mutableSetOf<T>()

    private val newOptions = mutableSetOf<T>() //used for options that have not been selected yet
    private val totalTries = mutableMapOf<T, Int>()
    private val averageWeights = mutableMapOf<T, Double>()

    override fun add(option: T) {
        options.add(option)
        newOptions.add(option)
        averageWeights[option] = 0.0
        totalTries[option] = 0
    }

    override fun select(): T? {
        // Each newly added option is returned once, in random order, before any exploring or
        // exploiting.
        return if (newOptions.isNotEmpty()) {
            newOptions.random().also {
                newOptions.remove(it)
            }
        } else if (Random.nextDouble() < explorationProbability) {
            // With no options added, this random call throws, while the exploit branch below
            // returns null.
            options.random()
        } else {
            var maxWeight: Double? = null
            var maxOption: T? = null
            for ((option, weight) in averageWeights) {
                // Strict comparison keeps the first option met on ties.
                if(maxWeight == null || maxWeight < weight) {
                    maxWeight = weight
                    maxOption = option
                }
            }
            R89LogUtil.i("BannerPicker","option= ${maxOption}, weight= $maxWeight")
            maxOption
        }
    }

    override fun update(option: T, weight: Double) {
        val totalTryCount = (totalTries[option] ?: 0) + 1
        totalTries[option] = totalTryCount
        // Running mean: avg + (weight - avg) / n. For example, avg 0.5 after one try and weight
        // 1.0 on the second gives 0.5 + 0.5 / 2 = 0.75.
        averageWeights[option] = (averageWeights[option] ?: 0.0) + (weight - (averageWeights[option] ?: 0.0)) / totalTryCount
    }

    override fun toString(): String {
        return averageWeights.toString()
    }

    companion object {
        const val TAG = "EpsilonGreedyMAB"
    }
}
