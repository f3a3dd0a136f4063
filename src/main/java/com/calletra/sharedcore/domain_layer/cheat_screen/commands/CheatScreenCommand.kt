/*
 * One cheat screen entry: its name, its action, and whether it needs full screen.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

interface CheatScreenCommand {
    fun execute()

    val commandName: String

    fun isFullScreenCommand(): Boolean
}
