/*
 * Checks PrebidServerConfigDataValidator. The prebid config must be present, with a non-empty
 * account id, a host and a server timeout above zero; breaking any one of these gives a failed
 * Result.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config.PrebidServerConfigScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.Assert.assertTrue
import org.junit.Test

class PrebidServerConfigDataValidatorTest {

    private val validator = PrebidServerConfigDataValidator()
    /**
     * A config that passes. Tests copy it with one field changed, so only that field decides the
     * outcome.
     */
    private val valid = PrebidServerConfigScheme("account", "https://host.example", null, 1)

    private fun check(prebid: PrebidServerConfigScheme?) =
        validator.checkResponseData(PublisherScheme(prebidServerConfigData = prebid))

    @Test
    fun acceptsAccountHostAndPositiveTimeout() {
        assertTrue(check(valid).isSuccess)
    }

    @Test
    fun rejectsMissingDataAccountHostOrTimeout() {
        // Each entry breaks exactly one rule, and all must fail with
        // R89Error.PublisherDataNotValid.
        listOf(
            null,
            valid.copy(accountId = ""),
            valid.copy(host = null),
            valid.copy(serverTimeout = null),
        ).forEach { prebid ->
            assertTrue(check(prebid).exceptionOrNull() is R89Error.PublisherDataNotValid)
        }
    }

    @Test
    fun rejectsATimeoutOfZeroOrLess() {
        // The bound is strict: 0 fails like -5, while the valid config's 1 passes.
        assertTrue(check(valid.copy(serverTimeout = 0)).isFailure)
        assertTrue(check(valid.copy(serverTimeout = -5)).isFailure)
    }
}
