/*
 * Lists the runtime permissions this module can check and request.
 */
package com.calletra.sharedcore.domain_layer.permission_provider

enum class R89RuntimePermission {
    LOCATION_PRECISE,
    LOCATION_APPROXIMATE,
}
