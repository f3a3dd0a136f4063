package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

abstract class CommandAppInfo (
    private val simpleDataStore: ISimpleDataSave,
    private val layoutInspector: R89LayoutInspector
): CheatScreenCommand {

    /**
     * Restores the stored flag, so the inspector overlay stays on across restarts.
     */
    init {
        layoutInspector.toggleOverlay(isAppInfoOverlayEnabled())
    }

    protected fun isAppInfoOverlayEnabled(): Boolean =
        simpleDataStore.getBoolean(APP_INFO_OVERLAY_KEY, false)

    /**
     * Persists the flag and keeps the inspector overlay in step with it.
     */
    fun setAppInfoOverlayEnabled(enabled: Boolean) {
        simpleDataStore
            .edit()
            .putBoolean(APP_INFO_OVERLAY_KEY, enabled)
            .apply()
        layoutInspector.toggleOverlay(enabled)
    }

    override fun isFullScreenCommand(): Boolean {
        return false
    }

    companion object {
        const val APP_INFO_OVERLAY_KEY = "r89_app_info_overlay"
    }
}
