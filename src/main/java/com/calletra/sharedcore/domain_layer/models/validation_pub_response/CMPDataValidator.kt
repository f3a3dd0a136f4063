/*
 * Checks the consent management data of a publisher response. The data and its library type must
 * be present, and the DEFAULT library type also needs a cmp id and a non-blank cmp code id. The
 * first failing check returns its own failure, so only one problem is reported per call.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class CMPDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        val cmpData = data.cmpData ?: return Result.failure(R89Error.PublisherDataNotValid("CMP Data is null"))

        cmpData.cmpLibrary?.let {
            // then we check if all the other data is correct depending on the type of library
            when (it) {
                SchemeCMPLibraryType.DEFAULT -> {
                    // cmpId is tested only for null, while cmpCodeId must also be non-blank.
                    if (cmpData.cmpId == null) {
                        return Result.failure(R89Error.PublisherDataNotValid("CmpId is null or blank"))
                    }
                    if (cmpData.cmpCodeId.isNullOrBlank()) {
                        return Result.failure(R89Error.PublisherDataNotValid("CmpCodeId is null or blank"))
                    }
                }

                // other library types need no further checks
                else -> {}
            }
        } ?: return Result.failure(R89Error.PublisherDataNotValid("CMP Library is null"))

        return Result.success(Unit)
    }
}
