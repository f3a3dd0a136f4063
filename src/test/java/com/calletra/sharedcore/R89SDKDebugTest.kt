/*
 * Starts the SDK once in debug mode with consent disabled, recording its start-up events, and
 * keeps in the companion object what the tests compare against. The tests then read the resulting
 * state: the initialization state, the unit ids of the local config, the recorded event names, and
 * the single-tag screen data mapped from the config. The single-tag data is read before any start,
 * so it shows the empty state.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.flutter_single_tag.FlutterAdPlaceData
import com.calletra.sharedcore.flutter_single_tag.FlutterAdScreenData
import com.calletra.sharedcore.flutter_single_tag.FlutterScreenEventData
import com.calletra.sharedcore.flutter_single_tag.FlutterWrapperData
import com.calletra.sharedcore.flutter_single_tag.FlutterWrapperData.WrapperRelativePosition.INSIDE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Start-up in debug (the fake local config, no server) with consent disabled; both settings
 * last for the JVM's life, so this class has a JVM of its own. One start for the class: the tests
 * read only what start-up left in the SDK's objects.
 */
@RunWith(RobolectricTestRunner::class)
class R89SDKDebugTest {

    companion object {
        /**
         * Records the start-up event names in the order they come, for
         * disabledConsentIsSkippedThoughTheConfigAsksForIt.
         */
        private val startEvents = RecordingInitializationEvents()
        private var started = false
        private var singleTagDataBeforeStart: List<FlutterAdScreenData>? = null
    }

    @Before
    fun startOnce() {
        if (started) return
        started = true
        // Read before setDebug and initialize, so it shows what the SDK returns without any
        // config.
        singleTagDataBeforeStart = R89SDK.getSingleTagData()
        // Both settings must come before initialize, because start-up reads them.
        R89SDK.setDebug()
        R89SDK.disableCMP()
        SdkTestSupport.initialize(startEvents)
    }

    @Test
    fun debugStartUpKeepsTheFakeConfigWithEveryDemoUnit() {
        // The state name is read without waiting, which relies on start-up having finished inside
        // SdkTestSupport.initialize.
        assertEquals("INITIALIZED", R89SDK.getInitializationStateName())
        val ids = R89SDKCommon.getGlobalConfig().getAllAdUnitConfigData().map { it.r89configId }
        // The id list is the failure message. containsAll allows the config to hold more units
        // than these.
        assertTrue(
            ids.toString(),
            ids.containsAll(
                listOf(
                    ConfigBuilder.BANNER_TEST_R89_CONFIG_ID,
                    ConfigBuilder.COLLAPSIBLE_BANNER_TEST_R89_CONFIG_ID,
                    ConfigBuilder.INLINE_ADAPTIVE_BANNER_TEST_R89_CONFIG_ID,
                    ConfigBuilder.VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID,
                    ConfigBuilder.INFINITE_SCROLL_TEST_R89_CONFIG_ID,
                    ConfigBuilder.INTERSTITIAL_TEST_R89_CONFIG_ID,
                    ConfigBuilder.VIDEO_INTERSTITIAL_TEST_R89_CONFIG_ID,
                    ConfigBuilder.REWARDED_INTERSTITIAL_TEST_R89_CONFIG_ID,
                    ConfigBuilder.NATIVE_TEST_R89_CONFIG_ID,
                )
            )
        )
    }

    @Test
    fun disabledConsentIsSkippedThoughTheConfigAsksForIt() {
        // The config does carry consent data, yet the events at 526 contain no startedCMP or
        // cmpFinished.
        assertTrue(R89SDKCommon.getGlobalConfig().cmpData != null)
        assertEquals(
            listOf("startedInitialization", "startedDataFetch", "dataFetchSuccess", "initializationFinished"),
            startEvents.names
        )
    }

    @Test
    fun singleTagDataIsNullWithoutAConfigThenMapsTheConfigsScreens() {
        assertNull(singleTagDataBeforeStart)

        // single() fails unless the config maps to exactly one screen.
        val screen = R89SDK.getSingleTagData()!!.single()
        // Comparing pairs checks both fields in one assertion.
        assertEquals(false to "MainActivity", screen.isFragment to screen.screenName)
        // The order is asserted. Interstitial has no wrapper but a screen event naming its button,
        // and only infinite scroll carries the item wrapper name in its extra map.
        assertEquals(
            listOf(
                FlutterAdPlaceData(
                    ConfigBuilder.BANNER_TEST_R89_CONFIG_ID, "BANNER",
                    FlutterWrapperData("r89_single_tag_banner", false, INSIDE), null, null
                ),
                FlutterAdPlaceData(
                    ConfigBuilder.VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID, "VIDEO_OUTSTREAM_BANNER",
                    FlutterWrapperData("r89_single_tag_outstream", false, INSIDE), null, null
                ),
                FlutterAdPlaceData(
                    ConfigBuilder.INFINITE_SCROLL_TEST_R89_CONFIG_ID, "INFINITE_SCROLL",
                    FlutterWrapperData("r89_single_tag_infinite_scroll", false, INSIDE), null,
                    mapOf("infiniteScrollItemWrapper" to "r89_single_tag_infinite_scroll_item")
                ),
                FlutterAdPlaceData(
                    ConfigBuilder.INTERSTITIAL_TEST_R89_CONFIG_ID, "INTERSTITIAL",
                    null, FlutterScreenEventData(null, "r89_single_tag_interstitial_button"), null
                ),
            ),
            screen.adPlaceList
        )
    }
}
