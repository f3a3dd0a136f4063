/*
 * Validates the single-tag section of a publisher response, and only when
 * R89SDKCommon.isSingleLineOn() returns true; otherwise every response passes. checkResponseData
 * sends each ad screen to checkAdScreenErrors. That method checks the screen's own fields and then
 * routes each ad place, by its adFormat, to a format-specific check. Each level builds its own
 * tab-indented message and returns a failure carrying R89Error.PublisherDataNotValid. The caller
 * appends that child message to its own, so one final failure lists every problem found, nested by
 * depth. No state is kept between calls.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class SingleTagDataValidator : PublisherResponseValidator {

    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        // With the flag off, single-tag data is not examined at all, so even a missing screen list
        // passes.
        if (!R89SDKCommon.isSingleLineOn()) {
            return Result.success(Unit)
        }

        val singleTagAdScreenData = data.singleTagAdScreenData
        // A null list and an empty list both fail here, before any screen is examined.
        if (singleTagAdScreenData.isNullOrEmpty()) {
            return Result.failure(R89Error.PublisherDataNotValid("Single Tag Ad Screen Data is null or empty"))
        }

        val errorMessage =
            StringBuilder("Single Tag Data is Invalid, detailed info:\n=======\n")
        var foundError = false

        // Every screen is checked even after one fails, so the message holds one block per invalid
        // screen, each followed by a separator; valid screens add nothing.
        singleTagAdScreenData.forEach { adScreen ->
            checkAdScreenErrors(adScreen).onFailure { adScreenError ->
                errorMessage.append(adScreenError.message)
                errorMessage.append("\n=======\n")
                foundError = true
            }
        }
        if (foundError) {
            return Result.failure(R89Error.PublisherDataNotValid(errorMessage.toString()))
        }

        return Result.success(Unit)
    }

    private fun checkBasicError(adScreenList: List<AdScreenScheme>): Result<Unit> {
        return Result.success(Unit)
    }

    /**
     * Collects every screen-level problem and then every invalid ad place into one message. A
     * missing name or a null isFragment does not stop the ad place checks; both kinds of problem
     * are reported together.
     */
    private fun checkAdScreenErrors(adScreen: AdScreenScheme): Result<Unit> {
            var e = "Screen with name -> ${adScreen.screenName} is invalid, detailed info:\n"
            var foundError = false
            val screenHasNoName = adScreen.screenName.isNullOrBlank()
            val screenDoesNotKnowIfFragment =
                adScreen.isFragment == null
            val screenHasNoAdPlaces =
                adScreen.adPlaceList.isNullOrEmpty()

            if (screenHasNoName) {
                e += "- Screen Name is null or Empty value -> ${adScreen.screenName}\n"
                foundError = true
            }
            if (screenDoesNotKnowIfFragment) {
                e += "- Screen isFragment value is null value -> ${adScreen.isFragment}\n"
                foundError = true
            }
            if (screenHasNoAdPlaces) {
                e += "- AdPlaces List is null or empty value -> ${adScreen.adPlaceList}\n"
                foundError = true
            }

            // foundError is already true whenever screenHasNoAdPlaces is, so this returns exactly
            // when the ad place list is null or empty, since there are no places to examine.
            if (foundError && screenHasNoAdPlaces) {
                return Result.failure(R89Error.PublisherDataNotValid(e))
            }

            var eAdPlace = "\t- AdPlaces are invalid, detailed info:\n"
            var foundAdPlaceError = false
            // For example, a place with r89configId "" and a BANNER format lacking wrapperData
            // adds both the missing-id line and the banner block under the AdPlaces header.
            adScreen.adPlaceList?.forEach { adPlace ->
                var eAdPlaceError = "\t\t- Invalid ad place found, detailed info:\n"
                val missingR89ConfigId = adPlace.r89configId.isNullOrEmpty()
                if (missingR89ConfigId) {
                    eAdPlaceError += "\t\t\t- missing r89ConfigId current value is ${adPlace.r89configId}\n"
                }
                // A missing format is only described here; it does not mark the ad place as invalid on its own
                val hasInvalidConcreteAdPlace = when (adPlace.adFormat) {
                    null -> {
                        eAdPlaceError += "\t\t\t- AdPlace does not have a Valid Format Type\n"
                        false
                    }
                    // BANNER and VIDEO_OUTSTREAM_BANNER share the wrapper rules; the string
                    // argument only labels the message.
                    Formats.BANNER -> {
                        checkConcreteAdPlaceWrapper(adPlace, "BANNER").onFailure { error ->
                            eAdPlaceError += error.message
                        }.isFailure
                    }
                    Formats.VIDEO_OUTSTREAM_BANNER -> {
                        checkConcreteAdPlaceWrapper(adPlace, "OUSTREAM").onFailure { error ->
                            eAdPlaceError += error.message
                        }.isFailure
                    }
                    Formats.INTERSTITIAL -> {
                        checkConcreteAdPlaceInterstitial(adPlace).onFailure { error ->
                            eAdPlaceError += error.message
                        }.isFailure
                    }
                    Formats.INFINITE_SCROLL -> {
                        checkConcreteAdPlaceInfiniteScroll(adPlace).onFailure { error ->
                            eAdPlaceError += error.message
                        }.isFailure
                    }
                    // These formats have no format-specific rules, so only r89configId decides
                    // whether such a place is invalid.
                    Formats.APP_OPEN_INTERSTITIAL -> false
                    Formats.NATIVE -> false
                    Formats.REWARDED_INTERSTITIAL -> false
                }


                // A place's details are added only when it counts as invalid, so the null-format
                // text appears only if r89configId is also missing.
                if (missingR89ConfigId || hasInvalidConcreteAdPlace) {
                    eAdPlace += eAdPlaceError
                    foundAdPlaceError = true
                }
            }

            if (foundAdPlaceError) {
                e += eAdPlace
                foundError = true
            }

            if (foundError) {
                return Result.failure(R89Error.PublisherDataNotValid(e))
            } else {
                return Result.success(Unit)
            }
    }

    /**
     * Wrapper-based places must carry wrapperData with a non-empty wrapperTag, a set getAllWithTag
     * and a set relativePos, and must have neither eventsToTrack nor dataMap.
     */
    private fun checkConcreteAdPlaceWrapper(
        adPlace: AdPlaceScheme,
        format: String
    ): Result<Unit> {
        var e = "\t\t\t$format AdPlace is invalid, detailed info:\n"
        var foundError = false
        val containsEventsToTrack = !adPlace.eventsToTrack.isNullOrEmpty()
        val containsDataMap = !adPlace.dataMapValue.isNullOrEmpty()
        val missingWrapperData = adPlace.wrapperData == null
        // With wrapperData null, this check and the two below also evaluate as missing, so a null
        // wrapperData produces four lines.
        val missingWrapperTag = adPlace.wrapperData?.wrapperTag.isNullOrEmpty()
        val missingWrapperGetAllWithTag = adPlace.wrapperData?.getAllWithTag == null
        val missingWrapperRelativePos = adPlace.wrapperData?.relativePos == null

        if (containsEventsToTrack) {
            e += "\t\t\t\t- contains eventsToTrack, but should not\n"
            foundError = true
        }
        if (containsDataMap) {
            e += "\t\t\t\t- contains dataMap, but should not\n"
            foundError = true
        }
        if (missingWrapperData) {
            e += "\t\t\t\t- wrapperData is missing\n"
            foundError = true
        }
        if (missingWrapperTag) {
            e += "\t\t\t\t- wrapperTag in wrapperData is missing\n"
            foundError = true
        }
        if (missingWrapperGetAllWithTag) {
            e += "\t\t\t\t- getAllWithTag in wrapperData is missing\n"
            foundError = true
        }
        if (missingWrapperRelativePos) {
            e += "\t\t\t\t- relativePos in wrapperData is missing\n"
            foundError = true
        }
        if (foundError) {
            return Result.failure(R89Error.PublisherDataNotValid(e))
        } else {
            return Result.success(Unit)
        }

    }

    /**
     * Interstitial places need a non-empty eventsToTrack and must have neither dataMap nor
     * wrapperData.
     */
    private fun checkConcreteAdPlaceInterstitial(
        adPlace: AdPlaceScheme
    ): Result<Unit> {
        var e = "\t\t\tInterstitial AdPlace is invalid, detailed info:\n"
        var foundError = false
        val containsDataMap = !adPlace.dataMapValue.isNullOrEmpty()
        val containsWrapperData = adPlace.wrapperData != null
        val missingEventsToTrack = adPlace.eventsToTrack.isNullOrEmpty()

        if (containsDataMap) {
            e += "\t\t\t\t- contains dataMap, but should not\n"
            foundError = true
        }
        if (containsWrapperData) {
            e += "\t\t\t\t- contains wrapperData, but should not\n"
            foundError = true
        }
        if (missingEventsToTrack) {
            e += "\t\t\t\t- eventsToTrack is missing\n"
            foundError = true
        }

        // When eventsToTrack is missing, there are no events to inspect, so the method returns
        // with only the top-level problems.
        if (foundError && missingEventsToTrack) {
            return Result.failure(R89Error.PublisherDataNotValid(e))
        }

        var eEventsToTrack = "\t\t\t\t- eventsToTrack is invalid, detailed info:\n"
        var foundEventsToTrackError = false
        // Each event must set exactly one of to and buttonId. An event with both set adds the
        // "both present" line, and one with neither adds the "both null" line.
        adPlace.eventsToTrack?.forEach { eventToTrack ->
            val hasTooMuchData = eventToTrack.to != null && eventToTrack.buttonId != null
            val hasNoData = eventToTrack.to == null && eventToTrack.buttonId == null

            if (hasTooMuchData) {
                eEventsToTrack += "\t\t\t\t\t- Transition to and buttonId are both present, only one should be present at a time\n"
                foundEventsToTrackError = true
            }
            if (hasNoData) {
                eEventsToTrack += "\t\t\t\t\t- Transition to and buttonId both are null\n"
                foundEventsToTrackError = true
            }

        }

        if (foundEventsToTrackError) {
            e += eEventsToTrack
            foundError = true
        }

        if (foundError) {
            return Result.failure(R89Error.PublisherDataNotValid(e))
        } else {
            return Result.success(Unit)
        }
    }

    /**
     * Infinite-scroll places must have no eventsToTrack, a dataMap holding a non-empty String
     * under infiniteScrollItemWrapper, and wrapperData with a non-empty wrapperTag.
     */
    private fun checkConcreteAdPlaceInfiniteScroll(
        adPlace: AdPlaceScheme
    ): Result<Unit> {
        var e = "\t\t\tInfinite Scroll AdPlace is invalid, detailed info:\n"
        var foundError = false
        val containsEventsToTrack = !adPlace.eventsToTrack.isNullOrEmpty()
        val missingDataMap = adPlace.dataMapValue.isNullOrEmpty()
        // The as? cast yields null for a non-String value, so a number stored there counts as
        // missing; the catch also turns any exception from the lookup into missing.
        val missingInfiniteScrollItemWrapper = try {
            adPlace.dataMapValue?.get("infiniteScrollItemWrapper") as? String
        } catch (e: Exception) {
            null
        }.isNullOrEmpty()
        // A null wrapperData also makes missingWrapperTag true, so it reports two lines.
        val missingWrapperData = adPlace.wrapperData == null
        val missingWrapperTag = adPlace.wrapperData?.wrapperTag.isNullOrEmpty()

        if (containsEventsToTrack) {
            e += "\t\t\t\t- contains eventsToTrack, but should not\n"
            foundError = true
        }

        if (missingDataMap) {
            e += "\t\t\t\t- dataMap is missing\n"
            foundError = true
        }

        if (missingInfiniteScrollItemWrapper) {
            e += "\t\t\t\t- infiniteScrollItemWrapper in dataMap is null, Empty, or not the right type (must be a String) \n"
            foundError = true
        }

        if (missingWrapperData) {
            e += "\t\t\t\t- wrapperData is missing\n"
            foundError = true
        }
        if (missingWrapperTag) {
            e += "\t\t\t\t- wrapperTag in wrapperData is missing\n"
            foundError = true
        }

        if (foundError) {
            return Result.failure(R89Error.PublisherDataNotValid(e))
        } else {
            return Result.success(Unit)
        }
    }
}
