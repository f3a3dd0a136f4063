/*
 * Implements Queue as a first-in, first-out list backed by an ArrayList: enqueue appends at the
 * end and dequeue takes from the front.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

class ArrayQueue<T> : Queue<T> {
    private val list = ArrayList<T>()

    override val count: Int
        get() = list.size

    override fun enqueue(element: T): Boolean {
        list.add(element)
        return true
    }

    override fun dequeue(): T? {
        if (isEmpty) {
            return null
        }
        // Removing index 0 shifts every remaining element one place left.
        return list.removeAt(0)
    }

    override fun peek(): T? {
        return list.getOrNull(0)
    }

    override fun toString() = list.toString()

    override fun clear() = list.clear()

    override fun iterator(): Iterator<T> {
        return list.iterator()
    }
}
