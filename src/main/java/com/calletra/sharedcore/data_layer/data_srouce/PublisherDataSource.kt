/*
 * Defines a suspending contract for requesting publisher information, with a constant base address
 * kept on the interface's companion.
 */
package com.calletra.sharedcore.data_layer.data_srouce

import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme

interface PublisherDataSource {

    companion object {
        // Base address of the SDK configuration service
        const val BASE_URL = "https://sdk-config.example/"
    }

    /**
     * Must be called from a coroutine; the API version and key are passed separately from the
     * request body.
     */
    suspend fun getPublisherInfo(
        body: PublisherRequestBody,
        apiVersion: String,
        apiKey: String
    ): GeneralDataScheme<PublisherScheme>
}
