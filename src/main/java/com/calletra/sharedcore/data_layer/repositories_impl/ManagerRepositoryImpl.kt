/*
 * Produces validated PublisherData for a publisher. getPublisherInfo takes the fake scheme in
 * debug mode and the downloaded one otherwise, runs validate, and maps the scheme with
 * toPublisherData only if every validator passes. Any exception from the download or the mapper
 * becomes a failed Result, except coroutine cancellation, which is rethrown. Callers can pass a
 * different validator list; by default allValidators builds all nine.
 */
package com.calletra.sharedcore.data_layer.repositories_impl

import PriraVex.sharedCore.BuildConfig
import com.calletra.sharedcore.data_layer.data_srouce.PublisherDataSource
import com.calletra.sharedcore.data_layer.data_srouce.mock.publisher.PublisherSchemeMock
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.AdUnitConfigDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.AmazonApsDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.CMPDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.GeolocationDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PrebidServerConfigDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PublisherDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PublisherResponseValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.SessionParamsDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.SingleTagDataValidator
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.TargetConfigAppDataValidator
import com.calletra.sharedcore.domain_layer.repositories.ManagerRepository
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import kotlinx.coroutines.CancellationException

/**
 * Downloads the publisher's configuration (or, in debug, builds the fake local one), checks it
 * with every validator and maps it to PublisherData.
 *
 * @param validators every check the configuration must pass; by default all of them.
 */
internal class ManagerRepositoryImpl(
    private val publisherDataSource: PublisherDataSource,
    serializationLibrary: SerializationLibrary,
    private val validators: List<PublisherResponseValidator> = allValidators(serializationLibrary),
) : ManagerRepository {

    companion object {
        private const val TAG = "ManagerRepository"

        /**
         * Builds a new list on every call, and only AdUnitConfigDataValidator needs the
         * serialization library. The list order sets the order of the failure messages.
         */
        fun allValidators(serializationLibrary: SerializationLibrary): List<PublisherResponseValidator> = listOf(
            PublisherDataValidator(),
            AdUnitConfigDataValidator(serializationLibrary),
            CMPDataValidator(),
            PrebidServerConfigDataValidator(),
            TargetConfigAppDataValidator(),
            SessionParamsDataValidator(),
            SingleTagDataValidator(),
            GeolocationDataValidator(),
            AmazonApsDataValidator(),
        )
    }

    override suspend fun getPublisherInfo(
        pubId: String,
        apiKey: String,
        isDebug: Boolean,
        isIOS: Boolean
    ): Result<PublisherData> = try {
        // In debug mode the data source is never called, yet the fake scheme still goes through
        // validate and the mapper below.
        val publisherScheme = if (isDebug) {
            R89LogUtil.v(TAG, "Debug: using the fake local publisher data")
            // apiKey fills the scheme's appId, so in debug mode the caller's API key shows up as
            // the app id.
            PublisherSchemeMock.publisherSchemeMock(pubId, apiKey)
        } else {
            // pubId and the iOS flag go in the request body, while the API version and the key are
            // passed as separate arguments. A null .data is handled just below.
            publisherDataSource.getPublisherInfo(
                PublisherRequestBody(pubUUID = pubId, is_ios = isIOS),
                BuildConfig.API_VERSION_STRING,
                apiKey
            ).data
        }

        if (publisherScheme == null) {
            Result.failure(R89Error.PublisherDataNotValid("Publisher data is null"))
        } else {
            // Result.map rethrows an exception thrown by toPublisherData, such as a requireNotNull
            // failure, and the catch below turns it into a failed Result.
            validate(publisherScheme).map { publisherScheme.toPublisherData() }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Runs every validator, so one failure reports every invalid part of the configuration.
     */
    private fun validate(publisherScheme: PublisherScheme): Result<Unit> {
        // A failed validator adds its message, or its toString if it has no message.
        val failureMessages = validators.mapNotNull { validator ->
            validator.checkResponseData(publisherScheme).exceptionOrNull()?.let { it.message ?: it.toString() }
        }
        return if (failureMessages.isEmpty()) {
            Result.success(Unit)
        } else {
            // Example: if CMPDataValidator fails with "a" and SingleTagDataValidator with "b", the
            // error message is "a", a newline, then "b", in validator order.
            Result.failure(R89Error.PublisherDataNotValid(failureMessages.joinToString(separator = "\n")))
        }
    }
}
