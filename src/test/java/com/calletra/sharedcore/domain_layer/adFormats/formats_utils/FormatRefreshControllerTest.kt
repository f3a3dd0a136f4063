/*
 * Checks that a refresh falling due while the wrapper is off screen is held back, and that exactly
 * one runs once the wrapper turns visible. A fake wrapper answers the visibility query from a flag
 * the test flips, and the real viewport visibility checker reads that flag.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * A due refresh waits while the wrapper is off screen and runs once it is visible again.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class FormatRefreshControllerTest {

    private class FakeWrapper : IR89Wrapper {
        /**
         * The test thread writes this while the controller reads it from another thread, so
         * Volatile makes the flip visible without locking.
         */
        @Volatile var visible = false
        override fun addAdCloseButton(adViewId: String, adLargestWidth: Int, imageUrl: String, onClick: () -> Unit) {}
        override fun addAdView(adView: Any) {}
        override fun addLabel() {}
        override fun reserveSpace(largestWidthDp: Int, largestHeightDp: Int) {}
        override fun wrapContent() {}
        override fun showAdCloseButton() {}
        override fun hideAdCloseButton() {}
        override fun showLabel() {}
        override fun hideLabel() {}
        override fun show(newPublisherWrapper: Any?) {}
        override fun hide() {}
        override fun destroy() {}
        /**
         * Only this member of the fake has behaviour; all the others are no-ops.
         */
        override fun isVisibleInViewport() = visible
        override fun getMaxPotentialWidthInPx(): Int? = null
    }

    @Before
    fun setUp() {
        // The controller hops to Main for the visibility checks; here they run in place.
        Dispatchers.setMain(UnconfinedTestDispatcher())
    }

    @After
    fun tearDown() {
        // Undoes setMain so later tests don't keep the test dispatcher as Main.
        Dispatchers.resetMain()
    }

    @Test
    fun refreshesOnlyWhileTheWrapperIsVisible() {
        val wrapper = FakeWrapper()
        var refreshes = 0
        val controller = FormatRefreshController(R89WrapperViewportVisibilityChecker(wrapper))
        // onRetry does nothing, so the counter sees refreshes alone.
        controller.setUp("Test", 100, 1000, 1, 1000, onRefresh = { refreshes++ }, onRetry = {})

        controller.startRefresh()
        // For this second the wrapper stays hidden, so no refresh may run yet.
        Thread.sleep(1000)
        assertEquals(0, refreshes)

        wrapper.visible = true
        val deadline = System.currentTimeMillis() + 3000
        // Polls every 50 ms for up to 3 s and stops at the first refresh; if none comes in time,
        // refreshes stays 0 and the assertion below fails.
        while (refreshes == 0 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(1, refreshes)
    }
}
