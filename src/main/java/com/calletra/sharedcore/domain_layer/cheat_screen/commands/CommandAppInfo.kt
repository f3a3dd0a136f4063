package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector

abstract class CommandAppInfo (
    private val layoutInspector: R89LayoutInspector
): CheatScreenCommand {
    private var appInfoOverlayEnabledFlag = false

    protected val isAppInfoOverlayEnabled: Boolean
        get() = appInfoOverlayEnabledFlag

    /**
     * Keeps the flag and the inspector overlay in step. The flag is not persisted, so it starts
     * false on every construction.
     */
    fun setAppInfoOverlayEnabled(enabled: Boolean) {
        appInfoOverlayEnabledFlag = enabled
        layoutInspector.toggleOverlay(enabled)
    }

    override fun isFullScreenCommand(): Boolean {
        return false
    }

    companion object {
        const val APP_INFO_OVERLAY_KEY = "r89_app_info_overlay"
    }
}
