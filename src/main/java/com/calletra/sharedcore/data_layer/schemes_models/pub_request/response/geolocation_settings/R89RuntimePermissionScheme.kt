/*
 * Lists the two runtime location permission kinds: precise and approximate.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

enum class R89RuntimePermissionScheme {
    LOCATION_PRECISE,
    LOCATION_APPROXIMATE,
}
