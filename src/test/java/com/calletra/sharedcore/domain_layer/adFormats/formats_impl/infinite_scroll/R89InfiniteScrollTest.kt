/*
 * Tests R89InfiniteScroll in two ways. The first is which item indices carry an ad, via a subclass
 * that configures itself from a custom-data map. The second is which custom data the static
 * isInValidConfig rejects. Only customData varies between cases; the other config values stay
 * fixed.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Which items of an infinite scroll carry an ad, and which unit configs the scroll accepts.
 */
class R89InfiniteScrollTest {

    /**
     * Configuring in init means each instance is ready for isAdIndex as soon as it is built;
     * refresh is -1 and there is no frequency cap.
     */
    private class Scroll(customData: Map<String, Any?>) : R89InfiniteScroll() {
        init {
            configureAd(
                AdUnitConfigData("scroll", "/1/scroll", "pb-scroll", -1, emptyMap(), Formats.INFINITE_SCROLL, null, customData.toJsonObject())
            )
        }

        /**
         * No child ads are built, so only index selection is exercised.
         */
        override fun createChildAd(itemAdWrapper: Any, format: Formats, adConfig: AdUnitConfigData, lifecycle: BannerEventListenerInternal?): R89AdObject? = null
    }

    @Test
    fun everyAdIntervalThItemCarriesAnAd() {
        // With adInterval 3, indices -1..9 give 2, 5 and 8: every third item counted from one, and
        // index -1 never.
        assertEquals(listOf(2, 5, 8), (-1..9).filter(Scroll(mapOf("adInterval" to 3))::isAdIndex))
        // Without an interval every item carries one.
        assertEquals(listOf(0, 1, 2), (-1..2).filter(Scroll(emptyMap())::isAdIndex))
    }

    @Test
    fun acceptsAnIntervalFromOneAndBannerOrOutstreamChildren() {
        val sizes = listOf(mapOf("width" to 320, "height" to 50))
        // True means the config is rejected.
        fun invalid(customData: Map<String, Any?>) = R89InfiniteScroll.isInValidConfig(
            AdUnitConfigScheme("scroll", "/1/scroll", "pb-scroll", Formats.INFINITE_SCROLL, customData = customData.toJsonObject()),
            SerializationLibraryAndroidImp(),
        )

        assertFalse(invalid(mapOf("adInterval" to 1, "sizes" to sizes)))
        // An interval of 0 is rejected, while 1, every item, is accepted.
        assertTrue(invalid(mapOf("adInterval" to 0, "sizes" to sizes)))
        // A NATIVE child is rejected even with sizes present.
        assertTrue(invalid(mapOf("childAdFormat" to "NATIVE", "sizes" to sizes)))
        // A banner child needs the banner's sizes; an outstream child does not.
        assertTrue(invalid(mapOf("adInterval" to 2)))
        // This config has no adInterval either, so a missing interval passes the check.
        assertFalse(invalid(mapOf("childAdFormat" to "VIDEO_OUTSTREAM_BANNER")))
    }
}
