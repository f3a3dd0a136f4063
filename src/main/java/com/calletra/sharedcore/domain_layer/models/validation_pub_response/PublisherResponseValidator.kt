package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme

/**
 * Validator that checks if there are any errors in the pub response
 */
internal interface PublisherResponseValidator {
    /**
     * Each implementation checks one part of the response. In the validators here, failures carry
     * R89Error.PublisherDataNotValid.
     */
    fun checkResponseData(data: PublisherScheme): Result<Unit>
}
