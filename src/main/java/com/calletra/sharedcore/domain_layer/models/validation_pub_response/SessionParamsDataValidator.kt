/*
 * Checks that a publisher response carries session params and that they hold a session end timer
 * duration; only presence is tested, so any number, including zero, passes.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class SessionParamsDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.sessionParamsV2 == null) {
            return Result.failure(R89Error.PublisherDataNotValid("SessionParams is null"))
        }
        // Reached only when the params exist, so the field can be read without a safe call.
        if (data.sessionParamsV2.sessionEndTimerDurationInSeconds == null) {
            return Result.failure(R89Error.PublisherDataNotValid("SessionEndTimerDurationInSeconds is null"))
        }
        return Result.success(Unit)
    }
}
