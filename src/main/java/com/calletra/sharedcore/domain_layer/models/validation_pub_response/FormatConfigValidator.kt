/*
 * Contract for the per-format checks on one ad unit config. The unit config validator calls
 * isInValidConfig first and calls getErrorMessage only when it returns true. Both methods receive
 * the config and the serialization library, and the Default implementation is used for configs
 * that have no format type.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

/**
 * Validator that checks if a validation config for an adUnit is valid
 */
internal interface FormatConfigValidator {
    fun isInValidConfig(
        adUnitConfigData: AdUnitConfigScheme,
        serializationLibrary: SerializationLibrary,
    ): Boolean

    fun getErrorMessage(
        adUnitConfigData: AdUnitConfigScheme,
        serializationLibrary: SerializationLibrary,
    ): String

    companion object {
        /**
         * Never reports a config as invalid, so its message is built only if a caller asks for it
         * without checking first.
         */
        val Default: FormatConfigValidator = object : FormatConfigValidator {
            override fun isInValidConfig(
                adUnitConfigData: AdUnitConfigScheme,
                serializationLibrary: SerializationLibrary,
            ): Boolean = false // accepts every config

            override fun getErrorMessage(
                adUnitConfigData: AdUnitConfigScheme,
                serializationLibrary: SerializationLibrary,
            ): String =
                "this is the default format validator, create a custom one for" +
                    " r89ConfigId: ${adUnitConfigData.r89configId} with format ${adUnitConfigData.formatTypeString}"
        }
    }
}
