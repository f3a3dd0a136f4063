/*
 * Base for the manifest reader entry, which reports itself as full screen.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

abstract class CommandManifestReader : CheatScreenCommand {
    override fun isFullScreenCommand() = true
}
