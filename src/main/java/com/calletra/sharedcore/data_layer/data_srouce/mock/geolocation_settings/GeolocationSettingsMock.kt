/*
 * Supplies a fixed GeolocationSettingsScheme with no remote call: asking is enabled, both
 * approximate and precise location are requested, and each rationale text is a map with a
 * "default" entry and an "en" entry.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.geolocation_settings

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.GeolocationSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.PermissionRationaleSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.R89RuntimePermissionScheme

internal class GeolocationSettingsMock {
    companion object {
        /**
         * The custom getter builds a new scheme on every read, so callers never share one
         * instance.
         */
        val geolocationSettingsMock
            get() = GeolocationSettingsScheme(
                askForPermission = true,
                permissionsToAsk = listOf(
                    R89RuntimePermissionScheme.LOCATION_APPROXIMATE,
                    R89RuntimePermissionScheme.LOCATION_PRECISE
                ),
                askPermissionRationale = PermissionRationaleSettingsScheme(
                    rationaleTitle = mapOf("default" to "Testing permission title", "en" to "Rationale title"),
                    rationaleDescription = mapOf("default" to "Testing permission description", "en" to "Rationale description"),
                    rationaleAllowButtonText = mapOf("default" to "Testing allow button text", "en" to "Allow")

                )
            )
    }
}
