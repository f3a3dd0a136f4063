package com.calletra.sharedcore.domain_layer.internalToolBox.auxiliarEvents

class VoidEventManager {
    private val events: MutableList<() -> Unit> = mutableListOf()
    
    /**
     * Runs callbacks in subscription order; a callback subscribed twice runs twice.
     */
    fun invoke() {
        // A copy is walked, so a callback may subscribe or unsubscribe while it runs.
        events.toList().forEach { it() }
    }
    
    fun subscribe(event: () -> Unit) {
        events.add(event)
    }
    
    fun unSubscribe(event: () -> Unit) {
        // Removes only the first equal entry; a newly created lambda does not equal an earlier
        // one.
        events.remove(event)
    }
    
    fun unSubscribeAll() {
        events.clear()
    }
}
