/*
 * Checks PublisherDataValidator on the top-level ids of PublisherScheme: the publisher id, the app
 * id and the name must each be neither null nor blank.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.Assert.assertTrue
import org.junit.Test

class PublisherDataValidatorTest {

    private val validator = PublisherDataValidator()
    private val valid = PublisherScheme(publisherId = "pub", appId = "app", name = "name")

    @Test
    fun acceptsPublisherIdAppIdAndName() {
        assertTrue(validator.checkResponseData(valid).isSuccess)
    }

    @Test
    fun rejectsANullOrBlankId() {
        // Null, whitespace-only and empty are each tried on a different field, one field at a
        // time, and each gives R89Error.PublisherDataNotValid.
        listOf(
            valid.copy(publisherId = null),
            valid.copy(appId = " "),
            valid.copy(name = ""),
        ).forEach { scheme ->
            assertTrue(validator.checkResponseData(scheme).exceptionOrNull() is R89Error.PublisherDataNotValid)
        }
    }
}
