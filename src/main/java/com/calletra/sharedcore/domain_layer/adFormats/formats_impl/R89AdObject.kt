/*
 * Holds the state every ad format shares: a validity flag, the ad-manager unit id, the Prebid
 * config id, an impression flag and a per-instance random id. Subclasses write these only through
 * the protected setters.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl

import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import java.util.UUID

/**
 * Base of every ad format the factory keeps in a slot. [configureAd] caches the unit's
 * configuration values first, then lets the format configure itself.
 */
abstract class R89AdObject {

    /**
     * Starts true; subclasses clear it when the ad is invalidated, after which their show()
     * returns early.
     */
    private var valid = true
    private var gamUnitId = ""
    private var pbConfigId = ""
    private var hasBeenImpressed = false
    /**
     * Drawn once at construction, so it stays the same across reconfiguration.
     */
    private val baseR89AdID = UUID.randomUUID().toString()

    /**
     * The formats read their cached fields in domainConfigureAd (the outstream needs its built
     * configuration there), so this order must hold.
     */
    fun configureAd(adConfigObject: AdUnitConfigData) {
        cacheConfigurationValues(adConfigObject)
        domainConfigureAd(adConfigObject)
    }

    protected abstract fun cacheConfigurationValues(adConfigObject: AdUnitConfigData)

    protected abstract fun domainConfigureAd(adConfigObject: AdUnitConfigData)

    abstract fun show(newWrapper: Any?)

    abstract fun hide()

    abstract fun invalidate()

    abstract fun destroy()

    fun isValid() = valid

    protected fun setValid(valid: Boolean) {
        this.valid = valid
    }

    protected fun setGamUnitId(gamUnitId: String) {
        this.gamUnitId = gamUnitId
    }

    fun getGamUnitId() = gamUnitId

    protected fun setPbConfigId(pbConfigId: String) {
        this.pbConfigId = pbConfigId
    }

    /**
     * Unique per ad object, e.g. for a GPID of "<gamUnitId>#<baseR89AdID>".
     */
    fun getBaseR89AdID() = baseR89AdID

    protected fun setHasBeenImpressed(hasBeenImpressed: Boolean) {
        this.hasBeenImpressed = hasBeenImpressed
    }
}
