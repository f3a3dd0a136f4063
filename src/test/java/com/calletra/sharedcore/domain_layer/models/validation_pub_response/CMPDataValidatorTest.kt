/*
 * Checks CMPDataValidator on the consent part of PublisherScheme. The data and its library type
 * are required. The DEFAULT library also needs a cmp id and a non-blank code id, while UMP needs
 * neither, so the id rules depend on the library type. Failures give
 * R89Error.PublisherDataNotValid.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.CMPScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import org.junit.Assert.assertTrue
import org.junit.Test

class CMPDataValidatorTest {

    private val validator = CMPDataValidator()

    /**
     * Everything but cmpData stays at the scheme defaults.
     */
    private fun check(cmpData: CMPScheme?) = validator.checkResponseData(PublisherScheme(cmpData = cmpData))

    @Test
    fun rejectsMissingDataOrLibrary() {
        assertTrue(check(null).exceptionOrNull() is R89Error.PublisherDataNotValid)
        assertTrue(check(CMPScheme(1, "code", null)).exceptionOrNull() is R89Error.PublisherDataNotValid)
    }

    @Test
    fun defaultLibraryNeedsCmpIdAndCodeId() {
        assertTrue(check(CMPScheme(1, "code", SchemeCMPLibraryType.DEFAULT)).isSuccess)
        assertTrue(check(CMPScheme(null, "code", SchemeCMPLibraryType.DEFAULT)).isFailure)
        // A whitespace-only code id counts as missing.
        assertTrue(check(CMPScheme(1, " ", SchemeCMPLibraryType.DEFAULT)).isFailure)
    }

    @Test
    fun umpNeedsNoIds() {
        // Both ids null still pass under UMP.
        assertTrue(check(CMPScheme(null, null, SchemeCMPLibraryType.UMP)).isSuccess)
    }
}
