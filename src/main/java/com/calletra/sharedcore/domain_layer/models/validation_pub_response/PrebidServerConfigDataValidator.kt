/*
 * Checks the Prebid server settings of a publisher response. The block must exist, the account id
 * and host must be non-blank, and the server timeout must be present and greater than zero. Checks
 * run in that order, and the first failure is returned alone.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class PrebidServerConfigDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        val prebidServerConfigData = data.prebidServerConfigData
            ?: return Result.failure(R89Error.PublisherDataNotValid("Prebid Server Config Data is null"))

        if (prebidServerConfigData.accountId.isNullOrBlank()) {
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Account Id is null or blank")
            )
        }
        if (prebidServerConfigData.host.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Prebid Server Config Data Host is null or blank"))
        }

        // The elvis return rules out null, so the comparison below works on the value itself; a
        // timeout of 0 or -5 is rejected, while 1 passes.
        prebidServerConfigData.serverTimeout
            ?: return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Server Timeout is null")
            )

        if (prebidServerConfigData.serverTimeout <= 0) {
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Server Timeout is less than or equal to 0")
            )
        }
        return Result.success(Unit)
    }
}
