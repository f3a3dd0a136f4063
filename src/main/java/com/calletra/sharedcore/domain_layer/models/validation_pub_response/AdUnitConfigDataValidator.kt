/*
 * Validates the unit config list of a publisher response. The list must be non-empty, and each
 * entry goes through the common checks on its config id and format type, then through a format
 * specific validator chosen by its format type. Both checks run for every entry, so one failure
 * never hides the other, and each failing entry gets a single message with one section per failed
 * check. All failing messages are joined into one PublisherDataNotValid failure so the caller sees
 * every invalid entry at once; a list with no failures yields success.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89BannerVideoOutstream
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.R89Native
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89Interstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.R89RewardedInterstitial
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

/**
 * The serialization library is not used by this class itself; it is passed on to each format
 * validator.
 */
internal class AdUnitConfigDataValidator(
    private val serializationLibrary: SerializationLibrary,
) : PublisherResponseValidator {

    /**
     * Runs the common and the format specific checks on every unit config
     * and collects the error messages of the invalid ones
     */
    override fun checkResponseData(
        data: PublisherScheme,
    ): Result<Unit> {
        val unitConfigList = data.unitConfigList

        // A null list and an empty list are both rejected before any entry is examined, so an
        // empty list never counts as valid.
        if (unitConfigList.isNullOrEmpty()) {
            return Result.failure(R89Error.PublisherDataNotValid("Unit Config List is null or empty"))
        } else {
            // Keyed by the config itself. mutableMapOf keeps insertion order, so messages come out
            // in list order, and configs that are equal under equals end up in a single entry.
            val unitConfigValidationFailures = mutableMapOf<AdUnitConfigScheme, String>()

            for (unitConfig in unitConfigList) {
                // The header is built for every entry but stored only if a check fails; a null id
                // is printed as it is, for example "r89ConfigId: null".
                var unitConfigErrorMessage = "Invalid item is r89ConfigId: ${unitConfig.r89configId}, detailed info ->\n"
                // Check the common data
                val commonCheckResult = commonFormatChecks(unitConfig)

                // if the common check failed, append the error message
                commonCheckResult.exceptionOrNull()?.let {
                    unitConfigErrorMessage += "------------------\nCommon Validation message:\n"
                    unitConfigErrorMessage += it.message
                }

                // Runs even when the common check failed. With a null format type the Default
                // validator is used, and it passes, so only the common section is appended. For
                // example, a blank id with a null format gives the header plus a common section
                // listing both fields, and no concrete section.
                val concreteCheckResult = useFormatConcreteValidator(unitConfig)

                // if the format specific check failed, append the error message
                concreteCheckResult.exceptionOrNull()?.let {
                    unitConfigErrorMessage += "------------------\nConcrete Format Validation message:\n"
                    unitConfigErrorMessage += it.message
                }

                if (commonCheckResult.isFailure || concreteCheckResult.isFailure) {
                    unitConfigValidationFailures[unitConfig] = unitConfigErrorMessage
                }
            }
            // Entries are separated by a line of equals signs under one fixed heading, so a single
            // failure carries every invalid entry.
            if (unitConfigValidationFailures.isNotEmpty()) {
                val finalErrorMessage = unitConfigValidationFailures.values.joinToString(
                    separator = "==================\n"
                )
                return Result.failure(
                    R89Error.PublisherDataNotValid(
                        "Unit Config List has invalid items\n$finalErrorMessage"
                    )
                )
            }
        }

        return Result.success(Unit)
    }

    /**
     * Checks the data that is common to all formats
     */
    private fun commonFormatChecks(adUnitConfigData: AdUnitConfigScheme): Result<Unit> {
        var commonErrorMessage = ""
        var shouldFail = false

        if (adUnitConfigData.r89configId.isNullOrBlank()) {
            commonErrorMessage += "- r89configId: ${adUnitConfigData.r89configId} is invalid\n"
            shouldFail = true
        }
        if (adUnitConfigData.formatTypeString == null) {
            shouldFail = true
            commonErrorMessage += "- formatTypeString: ${adUnitConfigData.formatTypeString} is invalid\n"
        }

        return if (shouldFail) {
            Result.failure(R89Error.PublisherDataNotValid(commonErrorMessage))
        } else {
            Result.success(Unit)
        }
    }

    private fun useFormatConcreteValidator(adUnitConfigData: AdUnitConfigScheme): Result<Unit> =
            // Here decide which one I'm getting from Formats Type String and check the data
        with(getFormatConfigValidator(adUnitConfigData.formatTypeString)) {
            if (this.isInValidConfig(adUnitConfigData, serializationLibrary)) {
                val concreteErrorMessage = this.getErrorMessage(adUnitConfigData, serializationLibrary)
                Result.failure(R89Error.PublisherDataNotValid(concreteErrorMessage))
            } else {
                Result.success(Unit)
            }
        }

    private fun getFormatConfigValidator(formatTypeString: Formats?): FormatConfigValidator =
        formatTypeString?.let {
            when (formatTypeString) {
                Formats.BANNER -> R89Banner
                Formats.VIDEO_OUTSTREAM_BANNER -> R89BannerVideoOutstream
                Formats.INFINITE_SCROLL -> R89InfiniteScroll
                Formats.INTERSTITIAL -> R89Interstitial
                Formats.APP_OPEN_INTERSTITIAL -> R89AppOpenInterstitial
                Formats.REWARDED_INTERSTITIAL -> R89RewardedInterstitial
                Formats.NATIVE -> R89Native
            }
        } ?: FormatConfigValidator.Default
}
