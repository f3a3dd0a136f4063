/*
 * Holds the ad unit values R89Native caches before configuring its ad.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

data class NativeConfigData(val gamUnitId: String, val layoutName: String?, val customFormatId: String?, val mediaWidthDp: Int, val mediaHeightDp: Int)
