/*
 * Checks ManagerRepositoryImpl against a fake data source and stub validators. The repository
 * sends the pub id, the isIOS flag, the build's API version and the key to the source. It maps a
 * scheme that every validator accepts. A download exception comes back unchanged as the failure.
 * Every validator's message is joined into one PublisherDataNotValid. Each test builds a fresh
 * fake, so recorded requests never carry over.
 */
package com.calletra.sharedcore.data_layer.repositories_impl

import PriraVex.sharedCore.BuildConfig
import com.calletra.sharedcore.data_layer.data_srouce.PublisherDataSource
import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PublisherResponseValidator
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ManagerRepositoryImplTest {

    private val serializationLibrary = SerializationLibraryAndroidImp()

    /**
     * Only the top-level fields the tests read are set; the rest keep their null defaults. The
     * unit's second argument is what the mapped config exposes as gamUnitId.
     */
    private val scheme = PublisherScheme(
        publisherId = "pub",
        appId = "app",
        name = "name",
        unitConfigList = listOf(AdUnitConfigScheme("unit-1", "/1/unit", "config", Formats.INTERSTITIAL)),
    )

    /**
     * The response lambda runs on each call after the request is recorded, so a throwing lambda
     * stands for a failed download and still leaves its request in requests.
     */
    private class FakeDataSource(private val response: () -> PublisherScheme?) : PublisherDataSource {
        val requests = mutableListOf<Triple<PublisherRequestBody, String, String>>()

        override suspend fun getPublisherInfo(body: PublisherRequestBody, apiVersion: String, apiKey: String): GeneralDataScheme<PublisherScheme> {
            requests += Triple(body, apiVersion, apiKey)
            return GeneralDataScheme(response())
        }
    }

    /**
     * Null makes the validator pass; any message makes it fail with PublisherDataNotValid carrying
     * that message.
     */
    private fun validator(message: String?) = object : PublisherResponseValidator {
        override fun checkResponseData(data: PublisherScheme): Result<Unit> =
            if (message == null) Result.success(Unit) else Result.failure(R89Error.PublisherDataNotValid(message))
    }

    private fun repository(source: PublisherDataSource, vararg validators: PublisherResponseValidator) =
        ManagerRepositoryImpl(source, serializationLibrary, validators.toList())

    @Test
    fun downloadsWithTheRequestDataAndMapsTheValidatedScheme() = runBlocking {
        val source = FakeDataSource { scheme }

        val result = repository(source, validator(null)).getPublisherInfo("pub", "key", isDebug = false, isIOS = true)

        // With isDebug false the data source is called exactly once, and isIOS = true ends up in
        // the request body next to the pub id.
        assertEquals(listOf(Triple(PublisherRequestBody("pub", true), BuildConfig.API_VERSION_STRING, "key")), source.requests)
        assertEquals("/1/unit", result.getOrThrow().getConfigOrThrow("unit-1").gamUnitId)
    }

    @Test
    fun aDownloadErrorIsAFailure() = runBlocking {
        val error = IllegalStateException("offline")

        val result = repository(FakeDataSource { throw error }, validator(null)).getPublisherInfo("pub", "key", false, false)

        // assertSame shows the source's exception is returned as it is, not wrapped in an
        // R89Error.
        assertSame(error, result.exceptionOrNull())
    }

    @Test
    fun everyValidatorFailureIsReportedInOnePublisherDataNotValid() = runBlocking {
        // A passing validator sits between two failing ones; both messages must appear, so
        // validation does not stop at the first failure.
        val result = repository(FakeDataSource { scheme }, validator("first"), validator(null), validator("second"))
            .getPublisherInfo("pub", "key", false, false)

        val error = result.exceptionOrNull()
        assertTrue(error is R89Error.PublisherDataNotValid)
        assertTrue(error!!.message!!.contains("first"))
        assertTrue(error.message!!.contains("second"))
    }
}
