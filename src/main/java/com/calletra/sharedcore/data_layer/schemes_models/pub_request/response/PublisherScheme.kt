package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.CMPScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.GeolocationSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.google_ads_config.GoogleAdsLibConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config.PrebidServerConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_id.SessionIDInDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config_app.TargetConfigAppScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import kotlinx.serialization.Serializable

/**
 * The publisher's configuration as the config service sends it. Every field may be missing or
 * null; the PublisherResponseValidators decide what a usable configuration needs.
 */
@Serializable
data class PublisherScheme(
    val publisherId: String? = null,
    val appId: String? = null,
    val name: String? = null,
    val unitConfigList: List<AdUnitConfigScheme>? = null,
    val cmpData: CMPScheme? = null,
    val prebidServerConfigData: PrebidServerConfigScheme? = null,
    val targetConfigAppData: TargetConfigAppScheme? = null,
    val sessionParamsV2: SessionIDInDataScheme? = null,
    val singleTagAdScreenData: List<AdScreenScheme>? = null,
    val geolocationSettingsData: GeolocationSettingsScheme? = null,
    val googleAdsLibConfigData: GoogleAdsLibConfigScheme? = null,
    val amazonAppKey: String? = null,
)
