/*
 * Converts a PublisherScheme that ManagerRepositoryImpl has already validated into the domain
 * PublisherData, with one extension function per nested scheme. Required fields are unwrapped with
 * requireNotNull, which throws IllegalArgumentException; getPublisherInfo's catch turns that into
 * a failed Result. In toPublisherData a null unit list becomes empty, a missing session timer
 * becomes 0, and null optional sections stay null. Single-tag screens, ad places and wrappers
 * return null when they are incomplete, and mapNotNull drops them, so one bad single-tag entry
 * never fails the whole configuration.
 */
package com.calletra.sharedcore.data_layer.repositories_impl

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.CMPScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.GeolocationSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.google_ads_config.GoogleAdsLibConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config.PrebidServerConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.ScreenEventScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.WrapperScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.localization.LocalizedString
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPLibraryType
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData
import com.calletra.sharedcore.domain_layer.models.geolocation_settings.GeolocationSettingsData
import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData
import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.models.single_tag.AdPlaceData
import com.calletra.sharedcore.domain_layer.models.single_tag.AdScreenData
import com.calletra.sharedcore.domain_layer.models.single_tag.ScreenEventData
import com.calletra.sharedcore.domain_layer.models.single_tag.WrapperData
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings

/**
 * Scheme → domain mapping. Run it only on a scheme the PublisherResponseValidators accepted: the
 * fields they require are taken as present (a missing one throws).
 */
internal fun PublisherScheme.toPublisherData() = PublisherData(
    adUnitConfigList = unitConfigList.orEmpty().map { it.toAdUnitConfigData() },
    singleTagData = singleTagAdScreenData?.mapNotNull { it.toAdScreenData() },
    cmpData = cmpData?.toCMPData(),
    prebidServerConfigData = prebidServerConfigData?.toPrebidServerConfigData(),
    geolocationSettingsData = geolocationSettingsData?.toGeolocationSettingsData(),
    googleAdsLibraryConfigData = googleAdsLibConfigData?.toGoogleAdsLibraryConfigData(),
    amazonAppKey = amazonAppKey,
    sessionEndTimerDurationInSeconds = sessionParamsV2?.sessionEndTimerDurationInSeconds ?: 0,
)

/**
 * unitId and configId default to an empty string, autoRefreshMillis to -1 and the custom key
 * values to an empty map. A missing r89configId or format throws, and the format message includes
 * the r89configId.
 */
internal fun AdUnitConfigScheme.toAdUnitConfigData() = AdUnitConfigData(
    r89configId = requireNotNull(r89configId) { "Unit config without r89configId" },
    gamUnitId = unitId.orEmpty(),
    prebidConfigId = configId.orEmpty(),
    autoRefreshMillis = autoRefreshMillis ?: -1,
    adUnitCustomKeyValues = adUnitCustomKeyValues.orEmpty(),
    format = requireNotNull(formatTypeString) { "Unit config $r89configId without format" },
    frequencyCapData = frequencyCapsList?.toFrequencyCapData(),
    customData = customData,
)

/**
 * Positional arguments, so their order must match FrequencyCapData's constructor.
 */
internal fun FrequencyCapScheme.toFrequencyCapData() = FrequencyCapData(isCapped, adAmountPerTimeSlot, timeSlotSize)

/**
 * cmpId and cmpCodeId are only required for the DEFAULT library; for the others a missing one
 * becomes 0 or "".
 */
internal fun CMPScheme.toCMPData() = CMPData(
    cmpId = cmpId ?: 0,
    cmpCodeId = cmpCodeId.orEmpty(),
    cmpLibrary = when (requireNotNull(cmpLibrary) { "CMP data without library" }) {
        // The when is used as a value over an enum, so adding a SchemeCMPLibraryType constant is a
        // compile error until it is mapped here. DEFAULT maps to CONSENT_MANAGER_DOT_NET.
        SchemeCMPLibraryType.DEFAULT -> CMPLibraryType.CONSENT_MANAGER_DOT_NET
        SchemeCMPLibraryType.UMP -> CMPLibraryType.UMP
    }
)

/**
 * customStatusEndPoint may stay null; a missing account id, host or timeout throws.
 */
internal fun PrebidServerConfigScheme.toPrebidServerConfigData() = PrebidServerConfigData(
    accountId = requireNotNull(accountId) { "Prebid server config without account id" },
    host = requireNotNull(host) { "Prebid server config without host" },
    customStatusEndPoint = customStatusEndPoint,
    serverTimeout = requireNotNull(serverTimeout) { "Prebid server config without timeout" },
)

/**
 * Permissions are matched by enum constant name, so a name with no R89RuntimePermission
 * counterpart makes valueOf throw IllegalArgumentException. Each rationale text is wrapped in
 * LocalizedString.
 */
internal fun GeolocationSettingsScheme.toGeolocationSettingsData() = GeolocationSettingsData(
    needToRequestPermission = askForPermission,
    permissionsToRequest = permissionsToAsk.map { R89RuntimePermission.valueOf(it.name) },
    permissionRationaleSettings = PermissionRationaleSettings(
        rationaleTitle = LocalizedString(askPermissionRationale.rationaleTitle),
        rationaleDescription = LocalizedString(askPermissionRationale.rationaleDescription),
        rationaleAllowButtonText = LocalizedString(askPermissionRationale.rationaleAllowButtonText),
    )
)

/**
 * Positional, like the frequency cap mapping: volume first, then the mute flag.
 */
internal fun GoogleAdsLibConfigScheme.toGoogleAdsLibraryConfigData() =
    GoogleAdsLibraryConfigData(googleAdsVolume, googleAdsIsMuted)

/**
 * Single-tag data is only validated in single-line mode, so here an incomplete screen or ad place
 * is left out instead of failing the whole configuration.
 */
internal fun AdScreenScheme.toAdScreenData(): AdScreenData? {
    // Each "?: return null" leaves the function before the object is built. Example: a screen
    // whose screenName is null yields null, and toPublisherData's mapNotNull drops it. A null
    // adPlaceList instead yields a screen with no ad places.
    return AdScreenData(
        isFragment = isFragment ?: return null,
        screenName = screenName ?: return null,
        adPlaceList = adPlaceList.orEmpty().mapNotNull { it.toAdPlaceData() },
    )
}

internal fun AdPlaceScheme.toAdPlaceData(): AdPlaceData? {
    // A place missing r89configId or adFormat is dropped. If its wrapper maps to null, the place
    // is still kept with wrapperData null. A null event list stays null; otherwise each event is
    // mapped one by one.
    return AdPlaceData(
        r89configId = r89configId ?: return null,
        adFormat = adFormat ?: return null,
        wrapperData = wrapperData?.toWrapperData(),
        eventsToTrack = eventsToTrack?.map { it.toScreenEventData() },
        dataMap = dataMap,
    )
}

/**
 * Infinite scroll places only need the tag; like AdScreenBuilder's, they match one view and go
 * inside it.
 */
internal fun WrapperScheme.toWrapperData(): WrapperData? {
    // A missing tag drops the wrapper, and getAllWithTag defaults to false.
    return WrapperData(
        wrapperTag = wrapperTag ?: return null,
        getAllWithTag = getAllWithTag ?: false,
        relativePos = when (relativePos) {
            WrapperScheme.WrapperRelativePosition.BEFORE -> WrapperData.WrapperRelativePosition.BEFORE
            WrapperScheme.WrapperRelativePosition.AFTER -> WrapperData.WrapperRelativePosition.AFTER
            // A null position is treated the same as INSIDE.
            WrapperScheme.WrapperRelativePosition.INSIDE, null -> WrapperData.WrapperRelativePosition.INSIDE
        }
    )
}

/**
 * buttonId is carried over as buttonTag, and to is copied unchanged.
 */
internal fun ScreenEventScheme.toScreenEventData() = ScreenEventData(to = to, buttonTag = buttonId)
