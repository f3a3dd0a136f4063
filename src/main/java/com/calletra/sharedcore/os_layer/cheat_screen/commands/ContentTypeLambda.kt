/*
 * Turns a per-item content-type function into one that takes a list index.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

class ContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])

}
