package com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms

/**
 * This interface represents an option selector algorithm.
 */
interface IOptionSelector<T> {
    fun add(option: T)
    /**
     * May return null when no option is picked.
     */
    fun select(): T?
    fun update(option: T, weight: Double)
}
