/*
 * Feeds lists of AdUnitConfigScheme to AdUnitConfigDataValidator inside a PublisherScheme and
 * checks the Result. Every unit needs a non-blank id and a format, and its format's own checks,
 * such as a non-empty unit id, must pass. Failures carry R89Error.PublisherDataNotValid, and the
 * message names every failing unit's id and none of the passing ones.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdUnitConfigDataValidatorTest {

    private val validator = AdUnitConfigDataValidator(SerializationLibraryAndroidImp())

    /**
     * The defaults make a unit that passes, so each test changes only the field under check.
     */
    private fun unit(id: String?, unitId: String? = "/1/unit", format: Formats? = Formats.INTERSTITIAL) =
        AdUnitConfigScheme(id, unitId, "config", format)

    /**
     * The units become the scheme's unit config list, and every other field keeps its default.
     */
    private fun check(vararg units: AdUnitConfigScheme) =
        validator.checkResponseData(PublisherScheme(unitConfigList = units.toList()))

    @Test
    fun acceptsValidUnits() {
        assertTrue(check(unit("good-1"), unit("good-2", format = Formats.APP_OPEN_INTERSTITIAL)).isSuccess)
    }

    @Test
    fun rejectsAMissingOrEmptyList() {
        // A scheme with no list and one with an empty list fail the same way.
        assertTrue(validator.checkResponseData(PublisherScheme()).exceptionOrNull() is R89Error.PublisherDataNotValid)
        assertTrue(check().exceptionOrNull() is R89Error.PublisherDataNotValid)
    }

    @Test
    fun rejectsAUnitWithoutIdOrFormat() {
        // A whitespace-only id fails like a missing one.
        assertTrue(check(unit(" ")).isFailure)
        assertTrue(check(unit("no-format", format = null)).isFailure)
    }

    @Test
    fun rejectsAUnitItsFormatValidatorRejects() {
        assertTrue(check(unit("blank-unit-id", unitId = "")).exceptionOrNull() is R89Error.PublisherDataNotValid)
    }

    @Test
    fun reportsABadUnitAmongGoodOnes() {
        // The bad unit sits between two good ones, so the message must hold its id alone.
        val message = check(unit("good-1"), unit("bad-1", unitId = null), unit("good-2")).exceptionOrNull()!!.message!!

        assertTrue(message.contains("bad-1"))
        assertFalse(message.contains("good-1"))
        assertFalse(message.contains("good-2"))
    }

    @Test
    fun reportsEveryBadUnit() {
        // Two units fail for different reasons and both must be reported, so checking does not
        // stop at the first failure.
        val message = check(unit("bad-1", unitId = null), unit("good-1"), unit("bad-2", format = null)).exceptionOrNull()!!.message!!

        assertTrue(message.contains("bad-1"))
        assertTrue(message.contains("bad-2"))
    }
}
