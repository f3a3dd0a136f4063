/*
 * Checks that R89AdFactory's slot ids address one ad each. Creates are tried first before
 * initialize and then with an unknown unit, both of which return -1. Hide, show, destroyAd and
 * destroyAds are then applied and their effect is read from every wrapper, so a call that touched
 * the wrong slot would show up.
 */
package com.calletra.sharedcore

import android.view.View
import com.calletra.sharedcore.AdViewTestSupport.adLayout
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The slot ids the create calls return act on their own ad only, and a create that can not be
 * served returns -1 and tells the listener why.
 */
@RunWith(RobolectricTestRunner::class)
class R89AdFactorySlotsTest {

    @Test
    fun eachSlotActsOnItsOwnAd() {
        // The server is started but the SDK is not, so the first create finds no config.
        SdkTestSupport.startServer(SdkTestSupport.config(SdkTestSupport.bannerUnit("banner") + "," + AdViewTestSupport.nativeUnit("native")))
        val wrappers = AdViewTestSupport.wrappersInActivity(3)
        val early = mutableListOf<String>()
        // Before initialize the create returns -1, reports exactly one failure and adds nothing to
        // the wrapper.
        assertEquals(-1, R89AdFactory.createBanner("banner", wrappers[0], AdViewTestSupport.bannerListener(early)))
        assertTrue(early.single().startsWith("failed"))
        assertEquals(0, wrappers[0].childCount)

        SdkTestSupport.initialize()
        val events = List(3) { mutableListOf<String>() }
        val slots = listOf(
            R89AdFactory.createBanner("banner", wrappers[0], AdViewTestSupport.bannerListener(events[0])),
            R89AdFactory.createBanner("banner", wrappers[1], AdViewTestSupport.bannerListener(events[1])),
            R89AdFactory.createNative("native", wrappers[2], AdViewTestSupport.nativeListener(events[2])),
        )
        // Three different ids, including the two banners from the same unit.
        assertEquals(3, slots.toSet().size)
        waitUntil { events.all { "loaded" in it } }

        // hide sets only this slot's ad layout to GONE and reports a 0x0 layout to its listener.
        R89AdFactory.hide(slots[0])
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), wrappers.map { it.adLayout!!.visibility })
        assertEquals("layout 0x0", events[0].last())
        // show restores visibility and reports the reserved 320x250 size again.
        R89AdFactory.show(slots[0])
        assertEquals(View.VISIBLE, wrappers[0].adLayout!!.visibility)
        assertEquals("layout 320x250", events[0].last())

        // destroyAd empties only the second wrapper. A later show on that id adds nothing back.
        R89AdFactory.destroyAd(slots[1])
        assertEquals(listOf(1, 0, 1), wrappers.map { it.childCount })
        R89AdFactory.show(slots[1])
        assertEquals(0, wrappers[1].childCount)

        val unknown = mutableListOf<String>()
        // An unknown unit returns -1 with one failure and attaches no ad layout to the wrapper it
        // was given.
        assertEquals(-1, R89AdFactory.createBanner("no-such-unit", wrappers[1], AdViewTestSupport.bannerListener(unknown)))
        assertTrue(unknown.single().startsWith("failed"))
        assertNull(wrappers[1].adLayout)

        // destroyAds removes every remaining ad from its wrapper.
        R89AdFactory.destroyAds()
        assertEquals(listOf(0, 0, 0), wrappers.map { it.childCount })
    }
}
