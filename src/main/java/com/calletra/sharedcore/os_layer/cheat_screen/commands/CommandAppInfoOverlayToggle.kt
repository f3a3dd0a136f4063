/*
 * Switch callback that copies each new checked value into the screen's state first, then passes it
 * to the owning command's setter.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.runtime.MutableState

internal class CommandAppInfoOverlayToggle(
    private val owner: CommandAppInfoAndroidImpl,
    private val appInfoOverlayEnabled: MutableState<Boolean>
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        appInfoOverlayEnabled.value = enabled
        owner.setAppInfoOverlayEnabled(enabled)
    }
}
