/*
 * Declares a queue contract that callers can also iterate, with isEmpty derived from count.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

/**
 * Common abstract queue
 */
interface Queue<T>: Iterable<T> {
    
    val count: Int
    
    val isEmpty: Boolean
        get() = count == 0
    
    fun enqueue(element: T): Boolean
    
    fun dequeue(): T?
    
    fun peek(): T?
    
    fun clear()
}
