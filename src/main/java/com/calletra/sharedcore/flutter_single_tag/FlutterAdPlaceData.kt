/*
 * Describes one ad placement: config id, format, and optional wrapper, events and extras.
 */
package com.calletra.sharedcore.flutter_single_tag

data class FlutterAdPlaceData (
    val r89configId: String,
    val adFormat: String,
    val wrapperData: FlutterWrapperData?,
    val eventsToTrack: FlutterScreenEventData?,
    val dataMap : Map<String, Any?>?
)
