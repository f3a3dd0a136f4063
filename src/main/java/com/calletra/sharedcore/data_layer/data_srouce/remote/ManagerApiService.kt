/*
 * Fetches a publisher's configuration with Ktor as a PublisherDataSource. The body's pubUUID and
 * is_ios flag pick a per-platform JSON config file. The API key and SDK user agent go as headers,
 * and body() turns the response into GeneralDataScheme<PublisherScheme>.
 */
package com.calletra.sharedcore.data_layer.data_srouce.remote

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.data_srouce.PublisherDataSource
import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders

class ManagerApiService(private val ktorClient: HttpClient): PublisherDataSource {
    override suspend fun getPublisherInfo(body: PublisherRequestBody, apiVersion: String, apiKey: String): GeneralDataScheme<PublisherScheme> {

        // Stops before any network call when the key is empty or whitespace-only, throwing
        // R89Error.ApiKeyIsEmpty.
        if (apiKey.isBlank()) {
            throw R89Error.ApiKeyIsEmpty("ManagerApiService getPublisher Info")
        }

        val androidIOSString = if (body.is_ios) "ios" else "android"
        // Example: pubUUID "abc" with is_ios false requests the file abc_android_config.json.
        val configUrl = "https://sdk-config.vendor.example/${body.pubUUID}_${androidIOSString}_config.json"

        return ktorClient.get {
            url(configUrl)
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            header("x-api-key", apiKey)
            header(HttpHeaders.UserAgent, R89SDKCommon.r89UserAgent)
        }.body()
    }
}
