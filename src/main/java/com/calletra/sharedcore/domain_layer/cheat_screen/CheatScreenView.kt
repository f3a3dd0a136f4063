/*
 * Holds the command entries a cheat screen shows, returned as given.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CheatScreenCommand

class CheatScreenView(
    private val commandList: List<CheatScreenCommand>,
) {
    fun getCommands() = commandList
}
