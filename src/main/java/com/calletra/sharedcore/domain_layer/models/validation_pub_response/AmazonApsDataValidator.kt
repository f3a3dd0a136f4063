/*
 * Publisher response validator for the Amazon APS part; it accepts any response and always returns
 * success.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme

internal class AmazonApsDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        return Result.success(Unit)
    }
}
