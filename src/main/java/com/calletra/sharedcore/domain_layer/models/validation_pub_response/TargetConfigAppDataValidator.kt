/*
 * Fails a publisher response whose targetConfigAppData is absent or whose storeUrl or domain is
 * null or blank.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

/***
 * TargetConfigAppDataValidator
 * Checks if targetConfigAppData is null, if storeUrl and domain is null or blank
 */
internal class TargetConfigAppDataValidator: PublisherResponseValidator {

    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        val targetConfigAppData = data.targetConfigAppData

        // The checks run in order and stop at the first failure, so a response missing both
        // storeUrl and domain reports only storeUrl. A whitespace-only value counts as blank.
        if (targetConfigAppData == null) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data is null"))
        }
        if (targetConfigAppData.storeUrl.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data Store Url is null or blank"))
        }
        if (targetConfigAppData.domain.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data Domain is null or blank"))
        }

        return Result.success(Unit)
    }
}
