package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

import kotlin.random.Random

/**
 *
 * Weighted random selection: each option is picked with a chance proportional to the weight
 * it was given through [update].
 */
class ProbabilityOptionSelector<T> : IOptionSelector<T> {

    private val options = mutableSetOf<T>()
    private val optionWeights = mutableMapOf<T, Double>()

    override fun add(option: T) {
        options.add(option)
    }

    override fun select(): T? {
        // nextDouble needs an upper bound above zero, so without a positive weight nothing is
        // selected.
        val totalWeight = options.sumOf { optionWeights[it] ?: 0.0 }
        if (totalWeight <= 0.0) return null
        val stopPoint = Random.nextDouble(0.0, totalWeight)

        var cumulativeRotation = 0.0
        options.forEach { option ->
            cumulativeRotation += optionWeights[option] ?: 0.0
            // For example, weights 1 and 3 with stop point 2.5 select the second option.
            if(cumulativeRotation>stopPoint){
                return option
            }
        }
        return null
    }

    override fun update(option: T, weight: Double) {
        // Only an option's first weight is kept.
        if(optionWeights[option] == null){
            optionWeights[option] = weight
        }
    }
}
