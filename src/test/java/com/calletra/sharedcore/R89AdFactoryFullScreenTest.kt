/*
 * Runs the interstitial and rewarded formats the way an app would, through R89AdFactory. The SDK
 * is started once for the class, guarded by a flag in the companion object, with two full-screen
 * units built by fullScreenUnit. Each listener callback and the after-interstitial callback append
 * a name to one shared list. The tests therefore assert the exact order of events across show,
 * closeFullScreenAd and the final callback.
 */
package com.calletra.sharedcore

import android.app.Activity
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.SdkTestSupport.closeFullScreenAd
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Interstitial and rewarded ads as an app uses them: created on an Activity, loaded, shown by
 * R89AdFactory.show and closed by the user on the stand-in's placeholder screen.
 */
@RunWith(RobolectricTestRunner::class)
class R89AdFactoryFullScreenTest {

    /**
     * One SDK start for the class; these formats take their Activity from the create call, so the
     * Application Robolectric renews per test does not matter.
     */
    @Before
    fun startSdkOnce() {
        // JUnit makes a new instance for each test, so the flag lives in the companion object.
        // Returning early stops the server and the SDK from being started a second time.
        if (started) return
        started = true
        // The two units are joined with a comma into the unit list that config wraps.
        SdkTestSupport.startServer(config(fullScreenUnit("interstitial", "INTERSTITIAL") + "," + fullScreenUnit("rewarded", "REWARDED_INTERSTITIAL")))
        SdkTestSupport.initialize()
    }

    @Test
    fun interstitialShowsAndRunsAfterInterstitialOnceWhenClosed() {
        val events = mutableListOf<String>()
        // The lambda is the after-interstitial callback. Recording it in the same list as the
        // listener events lets its position be asserted. Loading starts on create, so the test
        // only waits for "loaded".
        val slot = R89AdFactory.createInterstitial("interstitial", activity(), { events += "afterInterstitial" }, InterstitialEvents(events))
        assertTrue(waitUntil { "loaded" in events })

        R89AdFactory.show(slot)
        // Asserted straight after show with no wait, so open and impression have already been
        // delivered when show returns.
        assertEquals(listOf("loaded", "open", "impression"), events)
        closeFullScreenAd()
        println("interstitial: $events")
        // Closing adds dismissed and then exactly one afterInterstitial, in that order.
        assertEquals(listOf("loaded", "open", "impression", "dismissed", "afterInterstitial"), events)
    }

    @Test
    fun interstitialShownBeforeItsLoadFailsToShowAndStillRunsAfterInterstitial() {
        val events = mutableListOf<String>()
        val slot = R89AdFactory.createInterstitial("interstitial", activity(), { events += "afterInterstitial" }, InterstitialEvents(events))

        // Shown right after create, before any load could finish.
        R89AdFactory.show(slot)
        // A show before load reports failedToShow and still runs the after-interstitial callback
        // at once.
        assertEquals(listOf("failedToShow", "afterInterstitial"), events)
    }

    @Test
    fun rewardedGrantsItsRewardAndRunsAfterInterstitialOnceWhenClosed() {
        val events = mutableListOf<String>()
        val rewards = mutableListOf<RewardItem>()
        // The fourth argument receives each RewardItem, while the listener records the same reward
        // as text, so both paths are checked.
        val slot = R89AdFactory.createRewarded("rewarded", activity(), { events += "afterInterstitial" }, { rewards += it }, object : RewardedInterstitialEventListener() {
            override fun onLoaded() { events += "loaded" }
            override fun onFailedToLoad(error: R89LoadError) { events += "failedToLoad" }
            override fun onOpen() { events += "open" }
            override fun onImpression() { events += "impression" }
            override fun onRewardEarned(amount: Int, type: String) { events += "reward $amount $type" }
            override fun onAdDismissedFullScreenContent() { events += "dismissed" }
            override fun onAdFailedToShowFullScreen(errorMsg: String) { events += "failedToShow" }
        })
        assertTrue(waitUntil { "loaded" in events })

        R89AdFactory.show(slot)
        closeFullScreenAd()
        println("rewarded: $events $rewards")
        // The reward comes after impression and before dismissed, with amount 1 and type "reward",
        // matching the RewardItem asserted next.
        assertEquals(listOf("loaded", "open", "impression", "reward 1 reward", "dismissed", "afterInterstitial"), events)
        assertEquals(listOf(RewardItem(1, "reward")), rewards)
    }

    /**
     * Shared by both interstitial tests, so their event names are the same.
     */
    private class InterstitialEvents(val events: MutableList<String>) : InterstitialEventListener() {
        override fun onLoaded() { events += "loaded" }
        override fun onFailedToLoad(error: R89LoadError) { events += "failedToLoad" }
        override fun onOpen() { events += "open" }
        override fun onImpression() { events += "impression" }
        override fun onAdDismissedFullScreenContent() { events += "dismissed" }
        override fun onAdFailedToShowFullScreen(errorMsg: String) { events += "failedToShow" }
    }

    /**
     * Each call builds a new Activity and runs it through create, start and resume, so a
     * full-screen ad always has a live Activity to show on.
     */
    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    companion object {
        private var started = false

        // Derives the ids from configId. For example, "interstitial" gives unitId
        // "/1234/interstitial" and configId "pb-interstitial".
        private fun fullScreenUnit(configId: String, format: String) = """
            {"r89configId": "$configId", "unitId": "/1234/$configId", "configId": "pb-$configId", "formatTypeString": "$format"}
        """.trimIndent()
    }
}
