/*
 * Implements Queue as a rotating ring over an ArrayQueue: dequeue returns the front element and
 * appends it again, so only clear lowers count.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

class ReQueueQueue<T> : Queue<T> {
    
    private val normalQueue = ArrayQueue<T>()
    
    override val count: Int
        get() = normalQueue.count
    
    override fun enqueue(element: T): Boolean {
        normalQueue.enqueue(element)
        return true
    }
    
    override fun dequeue(): T? {
        if (isEmpty) {
            return null
        }
        // With A, B, C queued, dequeue returns A and leaves B, C, A.
        return normalQueue.dequeue().also { it?.let { normalQueue.enqueue(it) } }
    }
    
    override fun peek(): T? {
        return normalQueue.peek()
    }
    
    override fun clear() {
        normalQueue.clear()
    }
    
    override fun iterator(): Iterator<T> = normalQueue.iterator()
}
