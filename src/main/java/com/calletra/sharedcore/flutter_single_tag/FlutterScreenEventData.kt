/*
 * Holds two nullable strings, to and buttonTag, which FlutterAdPlaceData carries as eventsToTrack.
 */
package com.calletra.sharedcore.flutter_single_tag

data class FlutterScreenEventData  (
    val to: String?,
    val buttonTag: String?
)
