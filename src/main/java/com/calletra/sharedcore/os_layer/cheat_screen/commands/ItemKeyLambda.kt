/*
 * Maps a list index to the key of items[index].
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    /**
     * An index outside items throws from the list lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])

}
