/*
 * Base for an entry that opens a creative preview by gamUnitId, reading ad unit configs from the
 * SDK's global config on each call.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

abstract class CommandOpenCreativePreview : CheatScreenCommand {
    protected fun getAdUnitConfigDataList(): List<AdUnitConfigData> = R89SDKCommon.getGlobalConfig().getAllAdUnitConfigData()

    abstract fun openCreativePreview(gamUnitId: String)

    override fun isFullScreenCommand() = false
}
