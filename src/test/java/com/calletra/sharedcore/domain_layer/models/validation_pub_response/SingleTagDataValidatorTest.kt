/*
 * Checks SingleTagDataValidator on the single-tag screens of PublisherScheme, with single-line
 * mode switched on through R89SDKCommon before each test and off after it. In that mode each
 * screen needs a name and places, and banner places need a complete wrapper. Interstitial events
 * need exactly one of their two targets, and infinite-scroll places need the scroll wrapper plus a
 * string item wrapper. With the mode off, anything passes. A screen made by AdScreenBuilder is the
 * known-good case, and the error message names every failing screen.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.ScreenEventScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.WrapperScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.config.AdScreenBuilder
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SingleTagDataValidatorTest {

    private val validator = SingleTagDataValidator()

    /**
     * Built with AdScreenBuilder, so the test ties the validator to the builder's output: a
     * builder change that the validator rejects makes acceptsTheScreensAdScreenBuilderMakes fail.
     * It holds one place of each format the other tests check.
     */
    private val validScreen = AdScreenBuilder(false, "GoodScreen")
        .addBanner("banner", getAllWithTag = false, wrapperRelativePositionInside = true)
        .addOutstream("outstream", getAllWithTag = true, wrapperRelativePositionInside = false)
        .addInterstitial(null, "button")
        .addInfiniteScroll("scroll", "item")
        .getAdScreenData()

    /**
     * Makes one place with the given format and parts. dataMap goes through toJsonObject, and null
     * leaves the place without data.
     */
    private fun place(
        format: Formats,
        wrapper: WrapperScheme? = null,
        events: List<ScreenEventScheme>? = null,
        dataMap: Map<String, Any?>? = null,
    ) = AdPlaceScheme("config", format, wrapper, events, dataMap?.toJsonObject())

    /**
     * Builds a screen whose first argument is always false and whose places keep the given order.
     */
    private fun screen(name: String?, vararg places: AdPlaceScheme) = AdScreenScheme(false, name, places.toList())

    private fun check(vararg screens: AdScreenScheme) =
        validator.checkResponseData(PublisherScheme(singleTagAdScreenData = screens.toList()))

    /**
     * R89SDKCommon holds the flag globally, so it is set before and reset after every test, which
     * keeps one test's setting from reaching the next.
     */
    @Before
    fun singleLineOn() {
        R89SDKCommon.setIds("", "", singleLine = true)
    }

    @After
    fun singleLineOff() {
        R89SDKCommon.setIds("", "", singleLine = false)
    }

    @Test
    fun acceptsTheScreensAdScreenBuilderMakes() {
        assertTrue(check(validScreen).isSuccess)
    }

    @Test
    fun acceptsAnythingWhenSingleLineIsOff() {
        // This overrides the before-test setting, and the after-test reset still runs.
        R89SDKCommon.setIds("", "", singleLine = false)

        // An empty scheme with no screens at all passes in this mode.
        assertTrue(validator.checkResponseData(PublisherScheme()).isSuccess)
    }

    @Test
    fun rejectsMissingScreensOrAScreenWithoutNameOrPlaces() {
        assertTrue(validator.checkResponseData(PublisherScheme()).exceptionOrNull() is R89Error.PublisherDataNotValid)
        // The same places that pass under a name fail without one.
        assertTrue(check(screen(null, *validScreen.adPlaceList!!.toTypedArray())).isFailure)
        assertTrue(check(screen("NoPlaces")).isFailure)
    }

    @Test
    fun rejectsABannerPlaceWithoutCompleteWrapper() {
        assertTrue(check(screen("S", place(Formats.BANNER))).isFailure)
        // A wrapper with a tag and a position but null in its second field is still incomplete.
        assertTrue(check(screen("S", place(Formats.BANNER, WrapperScheme("tag", null, WrapperScheme.WrapperRelativePosition.AFTER)))).isFailure)
    }

    @Test
    fun interstitialEventsNeedExactlyOneOfToAndButton() {
        // No events, both fields set or neither field set all fail. Only an event with just its
        // first field set passes.
        assertTrue(check(screen("S", place(Formats.INTERSTITIAL))).isFailure)
        assertTrue(check(screen("S", place(Formats.INTERSTITIAL, events = listOf(ScreenEventScheme("Next", "button"))))).isFailure)
        assertTrue(check(screen("S", place(Formats.INTERSTITIAL, events = listOf(ScreenEventScheme(null, null))))).isFailure)
        assertTrue(check(screen("S", place(Formats.INTERSTITIAL, events = listOf(ScreenEventScheme("Next", null))))).isSuccess)
    }

    @Test
    fun infiniteScrollNeedsTheScrollTagAndAStringItemWrapper() {
        // The wrapper's tag matches the scroll tag. Without it, or with a number as the item
        // wrapper, the place fails.
        val scrollWrapper = WrapperScheme("scroll", null, null)

        assertTrue(check(screen("S", place(Formats.INFINITE_SCROLL, scrollWrapper, dataMap = mapOf("infiniteScrollItemWrapper" to "item")))).isSuccess)
        assertTrue(check(screen("S", place(Formats.INFINITE_SCROLL, dataMap = mapOf("infiniteScrollItemWrapper" to "item")))).isFailure)
        assertTrue(check(screen("S", place(Formats.INFINITE_SCROLL, scrollWrapper, dataMap = mapOf("infiniteScrollItemWrapper" to 3)))).isFailure)
    }

    @Test
    fun reportsEveryBadScreenAmongGoodOnes() {
        // The good screen sits between two bad ones of different formats. Both bad names must
        // appear in the message and the good one must not.
        val message = check(
            screen("Bad1", place(Formats.BANNER)),
            validScreen,
            screen("Bad2", place(Formats.INTERSTITIAL)),
        ).exceptionOrNull()!!.message!!

        assertTrue(message.contains("Bad1"))
        assertTrue(message.contains("Bad2"))
        assertFalse(message.contains("GoodScreen"))
    }
}
