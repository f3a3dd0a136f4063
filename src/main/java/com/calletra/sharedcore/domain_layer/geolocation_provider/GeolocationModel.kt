/*
 * Holds one coordinate pair; positional construction takes longitude before latitude.
 */
package com.calletra.sharedcore.domain_layer.geolocation_provider

data class GeolocationModel(
    val longitude: Double,
    val latitude: Double,
)
