/*
 * Creates each view format in Activity wrappers after one SDK start for the class: banner, native,
 * a frequency-capped banner, outstream, and infinite scroll in both automatic and manual modes.
 * The tests check the listener events in order, the views placed in the wrappers, and the
 * visibility of each ad layout. hasLoadedAd and the AdViewTestSupport helpers find the created ad
 * views inside the wrappers.
 */
package com.calletra.sharedcore

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.calletra.sharedcore.AdViewTestSupport.adLayout
import com.calletra.sharedcore.AdViewTestSupport.find
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListener
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The view formats as an app creates them in its screens after start-up (one start-up for the
 * class). The scroll unit puts an ad into every 2nd item (data indexes 1, 3, 5, …).
 */
@RunWith(RobolectricTestRunner::class)
class R89AdFactoryViewFormatsTest {

    companion object {
        private var started = false
        /**
         * Tag that marks, inside each scroll item, the FrameLayout that may receive an ad.
         */
        private const val AD_WRAPPER_TAG = "item_ad_wrapper"
        /**
         * "capped" is a banner with a cap of 2 ads per 600000 ms (ten minutes) slot, and its 30000
         * refresh is replaced by 1000. The replace only takes effect if bannerUnit emits that
         * exact text. The scroll unit places ads at interval 2 with a single 320x50 size.
         */
        private val UNITS = listOf(
            SdkTestSupport.bannerUnit("banner"),
            AdViewTestSupport.nativeUnit("native"),
            SdkTestSupport.bannerUnit(
                "capped",
                extra = """"frequencyCapsList": {"isCapped": true, "adAmountPerTimeSlot": 2, "timeSlotSize": 600000},""",
            ).replace(""""autoRefreshMillis": 30000""", """"autoRefreshMillis": 1000"""),
            """
            {"r89configId": "outstream", "unitId": "/1234/outstream", "configId": "pb-outstream",
             "formatTypeString": "VIDEO_OUTSTREAM_BANNER"}
            """,
            """
            {"r89configId": "scroll", "unitId": "/1234/scroll", "configId": "pb-scroll",
             "formatTypeString": "INFINITE_SCROLL", "autoRefreshMillis": 30000,
             "customData": {"adInterval": 2, "sizes": [{"width": 320, "height": 50}]}}
            """,
        ).joinToString(",")
    }

    /**
     * JUnit makes a new instance for each test, so the started flag sits in the companion object
     * and only the first test starts the server and the SDK.
     */
    @Before
    fun startOnce() {
        if (started) return
        started = true
        SdkTestSupport.startServer(SdkTestSupport.config(UNITS))
        SdkTestSupport.initialize()
    }

    /**
     * True only when an AdManagerAdView is found and holds exactly one child. When none is found,
     * null == 1 is false.
     */
    private fun FrameLayout.hasLoadedAd() = find<AdManagerAdView>()?.childCount == 1

    @Test
    fun bannerAndNativeLoadIntoTheirWrappersAndReportTheirEvents() {
        val (bannerWrapper, nativeWrapper) = AdViewTestSupport.wrappersInActivity(2)
        val bannerEvents = mutableListOf<String>()
        val nativeEvents = mutableListOf<String>()

        R89AdFactory.createBanner("banner", bannerWrapper, AdViewTestSupport.bannerListener(bannerEvents))
        R89AdFactory.createNative("native", nativeWrapper, AdViewTestSupport.nativeListener(nativeEvents))
        // Both formats load at the same time, and the wait covers both impressions.
        waitUntil { "impression" in bannerEvents && "impression" in nativeEvents }

        // The sizes are 320x50 and 300x250: the largest width and the largest height are reserved.
        assertEquals(listOf("layout 320x250", "loaded", "impression"), bannerEvents)
        // The view carries the unitId from bannerUnit, which shows it was built from this unit.
        assertEquals("/1234/banner", bannerWrapper.find<AdManagerAdView>()?.adUnitId)
        assertEquals(listOf("loaded", "impression"), nativeEvents)
        // The native ad is rendered in a NativeAdView whose headline holds the "Ad" label.
        val nativeAdView = nativeWrapper.find<NativeAdView>()!!
        assertEquals("Ad", (nativeAdView.headlineView as TextView).text.toString())
        assertTrue(nativeAdView.mediaView!!.childCount > 0)
        // The ad is at least as wide as its media (250 dp), not as its "Ad" label.
        assertTrue(nativeAdView.mediaView!!.width in 1..nativeAdView.width)
        // Assets the ad lacks are hidden, not left empty.
        assertEquals(View.GONE, nativeAdView.bodyView!!.visibility)
        assertEquals(View.GONE, nativeAdView.callToActionView!!.visibility)
    }

    /**
     * The code sets no lower bound on autoRefreshMillis, so the unit refreshes every second.
     */
    @Test
    fun bannerStopsRefreshingAtItsFrequencyCap() {
        // With refreshes every second and a cap of 2 within ten minutes, a working cap shows as
        // loaded counts that stop at 2.
        val (wrapper) = AdViewTestSupport.wrappersInActivity(1)
        val events = mutableListOf<String>()

        R89AdFactory.createBanner("capped", wrapper, AdViewTestSupport.bannerListener(events))

        // The first load and one refresh fill the cap of 2 ...
        waitUntil { events.count { it == "loaded" } == 2 }
        // ... and no further refresh comes.
        assertFalse(waitUntil(3_000) { events.count { it == "loaded" } > 2 })
        // Rechecked after the three-second wait in case a load arrived at the very end.
        assertEquals(2, events.count { it == "loaded" })
    }

    @Test
    fun outstreamLoadsInItsWrapper() {
        val (wrapper) = AdViewTestSupport.wrappersInActivity(1)
        val events = mutableListOf<String>()

        R89AdFactory.createVideoOutstreamBanner("outstream", wrapper, AdViewTestSupport.bannerListener(events))
        waitUntil { "impression" in events }

        // With no sizes in its unit, outstream reserves 300x250 before it loads.
        assertEquals(listOf("layout 300x250", "loaded", "impression"), events)
        assertEquals("/1234/outstream", wrapper.find<AdManagerAdView>()?.adUnitId)
    }

    @Test
    fun infiniteScrollPutsAdsIntoTheItemsAtTheInterval() {
        val (holder) = AdViewTestSupport.wrappersInActivity(1)
        val list = LinearLayout(holder.context).apply { orientation = LinearLayout.VERTICAL }
        val scrollView = ScrollView(holder.context).apply { addView(list) }
        holder.addView(scrollView)
        // Adds a row holding a text and, unless told otherwise, a tagged wrapper. The wrapper is
        // returned either way, so an unattached one stays empty.
        fun addItem(withAdWrapper: Boolean = true): FrameLayout {
            val adWrapper = FrameLayout(list.context).apply { tag = AD_WRAPPER_TAG }
            list.addView(LinearLayout(list.context).apply {
                addView(TextView(context).apply { text = "item" })
                if (withAdWrapper) addView(adWrapper)
            })
            return adWrapper
        }
        val failures = mutableListOf<String>()
        // Items there before the scroll is created count as well as the ones added later.
        val adWrappers = mutableListOf(addItem(), addItem())

        R89AdFactory.createInfiniteScroll("scroll", scrollView, AD_WRAPPER_TAG, object : InfiniteScrollEventListener() {
            override fun onAdItemFailedToCreate(message: String) { failures += message }
        })
        addItem(withAdWrapper = false)
        // The unattached FrameLayout keeps adWrappers aligned with list indexes for the row that
        // has no wrapper.
        adWrappers += listOf(FrameLayout(list.context), addItem(), addItem())
        // Ads are expected at data indexes 1 and 3 by the interval of 2, which are adWrappers[1]
        // and adWrappers[3].
        waitUntil { adWrappers[1].hasLoadedAd() && adWrappers[3].hasLoadedAd() }

        // Indexes 0, 2 and 4 stay empty. Index 2 has only the unattached frame, and index 4 is not
        // at the interval.
        assertEquals(listOf(0, 1, 0, 1, 0), adWrappers.map { it.childCount })
        // Exactly one failure is reported, and it names item 2, the row added without a wrapper.
        assertTrue(failures.single().startsWith("Item 2 "))

        // Removing row 3 hides that row's ad layout while the ad in row 1 stays visible.
        list.removeViewAt(3)
        assertEquals(View.GONE, adWrappers[3].adLayout!!.visibility)
        assertEquals(View.VISIBLE, adWrappers[1].adLayout!!.visibility)
    }

    @Test
    fun manualInfiniteScrollGivesAdsForTheIndexesAskedFor() {
        val wrappers = AdViewTestSupport.wrappersInActivity(4)
        // A manual scroll takes no view. The app asks for each index itself.
        val scroll = R89AdFactory.createManualInfiniteScroll("scroll")

        // Only indexes at the interval of 2 (1 and 3) get an ad, and the return value says so
        // before any load finishes.
        assertEquals(
            listOf(false, true, false, true),
            wrappers.mapIndexed { index, wrapper -> R89AdFactory.getInfiniteScrollAdForIndex(scroll, index, wrapper) },
        )
        waitUntil { wrappers[1].hasLoadedAd() && wrappers[3].hasLoadedAd() }
        assertEquals(listOf(0, 1, 0, 1), wrappers.map { it.childCount })
        val firstAd = wrappers[1].find<AdManagerAdView>()

        R89AdFactory.hideInfiniteScrollAdForIndex(scroll, 1)
        assertEquals(View.GONE, wrappers[1].adLayout!!.visibility)
        assertEquals(View.VISIBLE, wrappers[3].adLayout!!.visibility)
        // Asking again shows the same ad instead of loading a new one.
        assertTrue(R89AdFactory.getInfiniteScrollAdForIndex(scroll, 1, wrappers[1]))
        assertEquals(View.VISIBLE, wrappers[1].adLayout!!.visibility)
        // The same AdManagerAdView instance proves the ad was reused and not rebuilt.
        assertSame(firstAd, wrappers[1].find<AdManagerAdView>())
    }
}
