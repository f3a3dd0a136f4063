/*
 * Checks TargetConfigAppDataValidator: the target config must be present, with a store URL and a
 * domain that is not blank. Each failure gives R89Error.PublisherDataNotValid.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config_app.TargetConfigAppScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.Assert.assertTrue
import org.junit.Test

class TargetConfigAppDataValidatorTest {

    private val validator = TargetConfigAppDataValidator()

    private fun check(target: TargetConfigAppScheme?) =
        validator.checkResponseData(PublisherScheme(targetConfigAppData = target))

    @Test
    fun acceptsStoreUrlAndDomain() {
        assertTrue(check(TargetConfigAppScheme("https://store.example/app", "publisher.example")).isSuccess)
    }

    @Test
    fun rejectsMissingDataStoreUrlOrDomain() {
        // Each case breaks one condition: no data, a null store URL or a whitespace-only domain.
        listOf(
            null,
            TargetConfigAppScheme(null, "publisher.example"),
            TargetConfigAppScheme("https://store.example/app", " "),
        ).forEach { target ->
            assertTrue(check(target).exceptionOrNull() is R89Error.PublisherDataNotValid)
        }
    }
}
