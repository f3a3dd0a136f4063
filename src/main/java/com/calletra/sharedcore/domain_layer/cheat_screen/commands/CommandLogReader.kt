/*
 * Base for the log reader entry, which reports itself as full screen.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

abstract class CommandLogReader : CheatScreenCommand {
    override fun isFullScreenCommand() = true
}
