/*
 * Collects the ad placements for one screen through chained calls, each of which appends an
 * AdPlaceScheme to a private list and returns the same builder. getAdScreenData then bundles the
 * fragment flag, the screen name and that list into an AdScreenScheme. Banner and outstream share
 * addAdFormat, which turns two booleans into a wrapper position. Interstitial stores screen events
 * and no wrapper, while infinite scroll stores a fixed INSIDE wrapper plus a JSON object. Call
 * order sets list order, and nothing removes duplicates.
 */
package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.ScreenEventScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.WrapperScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class AdScreenBuilder(val isFragment: Boolean,
                      val screenName: String) {
    /**
     * Grows only by appending, so repeating the same add call stores the same placement twice.
     */
    private var adPlacesList: MutableList<AdPlaceScheme> = mutableListOf()

    /**
     * Hands over adPlacesList itself; no copy is made here, so placements added afterwards land in
     * the same list.
     */
    internal fun getAdScreenData(): AdScreenScheme{
        return AdScreenScheme(isFragment, screenName, adPlacesList)
    }


    /**
     * Leaving wrapperRelativePositionAfter at false with wrapperRelativePositionInside false
     * places the wrapper BEFORE the tag.
     */
    fun addOutstream(wrapperTag: String,
                     getAllWithTag: Boolean,
                     wrapperRelativePositionInside: Boolean,
                     wrapperRelativePositionAfter: Boolean = false): AdScreenBuilder = addAdFormat(ConfigBuilder.VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID,
         wrapperTag,
         getAllWithTag,
         wrapperRelativePositionInside,
         wrapperRelativePositionAfter,
         Formats.VIDEO_OUTSTREAM_BANNER)



    fun addBanner(wrapperTag: String,
                  getAllWithTag: Boolean,
                  wrapperRelativePositionInside: Boolean,
                  wrapperRelativePositionAfter: Boolean = false): AdScreenBuilder = addAdFormat(ConfigBuilder.BANNER_TEST_R89_CONFIG_ID,
        wrapperTag,
        getAllWithTag,
        wrapperRelativePositionInside,
        wrapperRelativePositionAfter,
        Formats.BANNER)



    /**
     * Either event string may be null; both go into a single-element event list, and wrapper and
     * extra data stay null.
     */
    fun addInterstitial(eventsToTrackTo: String?,
                        eventsToTrackButton: String?): AdScreenBuilder {
        val screenNameEvents: List<ScreenEventScheme> = listOf(ScreenEventScheme(eventsToTrackTo, eventsToTrackButton))
        val adPlaceData = AdPlaceScheme(ConfigBuilder.INTERSTITIAL_TEST_R89_CONFIG_ID,
            Formats.INTERSTITIAL,
            null,
            screenNameEvents,
            null)

        adPlacesList.add(adPlaceData)
        return this
    }

    /**
     * The parent tag always gets an INSIDE wrapper with getAllWithTag false, so only one parent is
     * targeted.
     */
    fun addInfiniteScroll(infiniteScrollParentTag: String,
                          infiniteScrollItemWrapper: String): AdScreenBuilder {

        val wrapperData = WrapperScheme(infiniteScrollParentTag, false, WrapperScheme.WrapperRelativePosition.INSIDE)

        // The item wrapper tag travels as extra JSON data under the key
        // "infiniteScrollItemWrapper" rather than as a wrapper.
        val infiniteScrollDataMap = mapOf(
            "infiniteScrollItemWrapper" to infiniteScrollItemWrapper
        )
        val adPlaceData = AdPlaceScheme(ConfigBuilder.INFINITE_SCROLL_TEST_R89_CONFIG_ID,
            Formats.INFINITE_SCROLL,
            wrapperData,
            null,
            infiniteScrollDataMap.toJsonObject())

        adPlacesList.add(adPlaceData)
        return this
    }


    private fun addAdFormat(r89ConfigId: String,
                            wrapperTag: String,
                            getAllWithTag: Boolean,
                            wrapperRelativePositionInside: Boolean,
                            wrapperRelativePositionAfter: Boolean = false,
                            adFormat: Formats): AdScreenBuilder {
        // Inside wins over after: inside=true, after=true gives INSIDE; inside=false, after=true
        // gives AFTER; both false gives BEFORE.
        val wrapperData = if (wrapperRelativePositionInside) {
            WrapperScheme(wrapperTag, getAllWithTag, WrapperScheme.WrapperRelativePosition.INSIDE)
        } else {
            if (wrapperRelativePositionAfter)
                WrapperScheme(wrapperTag, getAllWithTag, WrapperScheme.WrapperRelativePosition.AFTER)
            else
                WrapperScheme(wrapperTag, getAllWithTag, WrapperScheme.WrapperRelativePosition.BEFORE)
        }

        // Banner-style placements carry no screen events and no extra data, only the wrapper.
        val adPlaceData = AdPlaceScheme(r89ConfigId,
            adFormat,
            wrapperData,
            null,
            null)

        adPlacesList.add(adPlaceData)
        return this
    }
}
