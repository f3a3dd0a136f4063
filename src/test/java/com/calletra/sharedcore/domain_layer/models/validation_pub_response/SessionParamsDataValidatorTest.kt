/*
 * Checks SessionParamsDataValidator: the session params and their duration must be present, and
 * any present duration passes.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_id.SessionIDInDataScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.Assert.assertTrue
import org.junit.Test

class SessionParamsDataValidatorTest {

    private val validator = SessionParamsDataValidator()

    private fun check(params: SessionIDInDataScheme?) =
        validator.checkResponseData(PublisherScheme(sessionParamsV2 = params))

    @Test
    fun acceptsAnyDuration() {
        // A duration of zero is accepted, so only presence is checked, not range.
        assertTrue(check(SessionIDInDataScheme(0)).isSuccess)
    }

    @Test
    fun rejectsMissingParamsOrDuration() {
        // Missing params and params with a null duration fail alike.
        assertTrue(check(null).exceptionOrNull() is R89Error.PublisherDataNotValid)
        assertTrue(check(SessionIDInDataScheme(null)).exceptionOrNull() is R89Error.PublisherDataNotValid)
    }
}
