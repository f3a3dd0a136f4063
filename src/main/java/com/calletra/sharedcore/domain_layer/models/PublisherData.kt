/*
 * Holds the publisher's configuration as one read-only object. The ad unit list goes straight into
 * an AdUnitConfigRepository at construction, and every unit lookup, whether the whole list or one
 * id, goes through that repository rather than the raw list. The other settings are plain values,
 * where null or 0 stands for a part the configuration lacks.
 */
package com.calletra.sharedcore.domain_layer.models

import com.calletra.sharedcore.domain_layer.config.unitConfig.AdUnitConfigRepository
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.models.geolocation_settings.GeolocationSettingsData
import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData
import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.models.single_tag.AdScreenData
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/**
 * The publisher's validated configuration, kept as the SDK's global config. PublisherData() is
 * the empty one the SDK holds before start-up has fetched the real one.
 *
 * @param adUnitConfigList the ad units; a later unit with the same r89configId replaces an
 * earlier one.
 * @param singleTagData the single-tag screens; null when the configuration has none.
 * @property cmpData null when the configuration has no consent layer.
 * @property sessionEndTimerDurationInSeconds how long a session lasts in background; 0 or less
 * means the session tracker's default.
 */
class PublisherData(
    adUnitConfigList: List<AdUnitConfigData> = emptyList(),
    private val singleTagData: List<AdScreenData>? = null,
    val cmpData: CMPData? = null,
    val prebidServerConfigData: PrebidServerConfigData? = null,
    val geolocationSettingsData: GeolocationSettingsData? = null,
    val googleAdsLibraryConfigData: GoogleAdsLibraryConfigData? = null,
    val amazonAppKey: String? = null,
    val sessionEndTimerDurationInSeconds: Int = 0,
) {
    /**
     * Built once in the constructor. The list passed in is kept nowhere else, so the repository is
     * the only source for unit lookups.
     */
    private val adUnitConfigRepository = AdUnitConfigRepository(adUnitConfigList)

    fun getAllAdUnitConfigData(): List<AdUnitConfigData> = adUnitConfigRepository.getAllConfigs()

    /**
     * Throws R89Error.NoConfigWasFound for an unknown id.
     */
    internal fun getConfigOrThrow(r89configId: String): AdUnitConfigData =
        adUnitConfigRepository.getConfigOrThrow(r89configId)

    /**
     * Returns the constructor's list as is, null included, so callers must handle a missing
     * single-tag setup.
     */
    fun getSingleTagData(): List<AdScreenData>? = singleTagData
}
