/*
 * Groups one screen's ad placements under its name, with a fragment flag.
 */
package com.calletra.sharedcore.flutter_single_tag

data class FlutterAdScreenData (
    val isFragment: Boolean,
    val screenName: String,
    val adPlaceList: MutableList<FlutterAdPlaceData>,
)
