/*
 * Tracks a set of listeners of any type; Impl keeps them in one mutable set, so each listener is
 * held at most once.
 */
package com.calletra.sharedcore.domain_layer.tools

interface Listenable<T> {
    val listeners: Set<T>

    fun addListener(listener: T): Boolean
    fun removeListener(listener: T): Boolean
    fun removeAllListeners()

    class Impl<T> : Listenable<T> {
        private val _listeners = mutableSetOf<T>()
        override val listeners: Set<T> = _listeners

        override fun addListener(listener: T): Boolean {
            // Returns false when the listener is already present.
            return _listeners.add(listener)
        }

        override fun removeListener(listener: T): Boolean {
            return _listeners.remove(listener)
        }

        override fun removeAllListeners() {
            _listeners.clear()
        }
    }
}
