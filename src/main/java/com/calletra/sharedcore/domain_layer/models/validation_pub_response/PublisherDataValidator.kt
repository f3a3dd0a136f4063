/*
 * Checks the identity fields of a publisher response: publisher id, app id and name must each be
 * non-null and non-blank, tested in that order. The first one that fails is the only one reported,
 * and a string of only spaces counts as missing.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class PublisherDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.publisherId.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Publisher Id is null or blank"))
        }
        if (data.appId.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("App Id is null or blank"))
        }
        if (data.name.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Name is null or blank"))
        }
        return Result.success(Unit)
    }
}
