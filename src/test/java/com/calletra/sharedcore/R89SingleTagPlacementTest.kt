package com.calletra.sharedcore

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.calletra.sharedcore.AdViewTestSupport.find
import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.closeFullScreenAd
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Single-tag mode (start-up with singleLine): the config's ads of a screen are placed when it
 * starts (a screen started during start-up, once it ends), without any create call; its
 * interstitials show on the move to the screen their event names and on a tap on the view their
 * event tags; its ads go with it when it is destroyed.
 */
@RunWith(RobolectricTestRunner::class)
class R89SingleTagPlacementTest {

    class TaggedActivity : Activity() {
        lateinit var bannerWrapper: FrameLayout
        lateinit var button: Button
        var publisherClicks = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            bannerWrapper = FrameLayout(this).apply { tag = "r89_banner" }
            button = Button(this).apply {
                tag = "r89_button"
                setOnClickListener { publisherClicks++ }
            }
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(bannerWrapper)
                addView(button)
            })
        }
    }

    class NextActivity : Activity()

    @Test
    fun placesTheScreensAdsShowsItsInterstitialsOnTheirEventsAndDestroysThemWithTheScreen() {
        SdkTestSupport.startServer(config(bannerUnit("banner") + "," + INTERSTITIAL_UNIT, SINGLE_TAG_DATA))
        // The tagged screen is the launcher: it starts while start-up runs, before consent.
        lateinit var screen: ActivityController<TaggedActivity>
        SdkTestSupport.initialize(singleLine = true) {
            screen = Robolectric.buildActivity(TaggedActivity::class.java).setup()
        }
        assertEquals(SDKInitState.INITIALIZED, R89SDKCommon.initializationState)
        val wrapper = screen.get().bannerWrapper
        assertTrue(waitUntil { wrapper.find<AdManagerAdView>() != null && interstitialLoads() == 2 })
        assertEquals("/1234/banner", wrapper.find<AdManagerAdView>()!!.adUnitId)

        // A tap on the tagged button shows its interstitial; the publisher's listener still runs.
        screen.get().button.performClick()
        assertEquals(1, screen.get().publisherClicks)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        closeFullScreenAd()

        // The move to the screen named by the other interstitial's event shows that one.
        screen.pause()
        Robolectric.buildActivity(NextActivity::class.java).setup()
        screen.stop()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        closeFullScreenAd()

        screen.destroy()
        assertNull(wrapper.find<AdManagerAdView>())
    }

    private fun interstitialLoads() = R89LogUtil.allLogs.count { it == "D/R89Interstitial: onAdLoaded" }

    private companion object {
        val INTERSTITIAL_UNIT = """
            {"r89configId": "interstitial", "unitId": "/1234/interstitial", "configId": "pb-interstitial", "formatTypeString": "INTERSTITIAL"}
        """.trimIndent()

        val SINGLE_TAG_DATA = """
            "singleTagAdScreenData": [{"isFragment": false, "screenName": "TaggedActivity", "adPlaceList": [
              {"r89configId": "banner", "adFormat": "BANNER",
               "wrapperData": {"wrapperTag": "r89_banner", "getAllWithTag": false, "relativePos": "INSIDE"}},
              {"r89configId": "interstitial", "adFormat": "INTERSTITIAL", "eventsToTrack": [{"to": "NextActivity"}]},
              {"r89configId": "interstitial", "adFormat": "INTERSTITIAL", "eventsToTrack": [{"buttonId": "r89_button"}]}
            ]}],
        """.trimIndent()

    }
}
