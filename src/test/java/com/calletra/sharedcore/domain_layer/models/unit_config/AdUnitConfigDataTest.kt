/*
 * Pins the contract of AdUnitConfigData.getData. A key present in the custom data with a non-null
 * value gives that value. A missing key, a null value or no custom data at all throws
 * NoSuchElementException.
 */
package com.calletra.sharedcore.domain_layer.models.unit_config

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import org.junit.Assert.assertEquals
import org.junit.Test

class AdUnitConfigDataTest {

    /**
     * Only customData varies. The map goes through toJsonObject, so getData reads its JSON form
     * back, and null passes no custom data at all.
     */
    private fun config(customData: Map<String, Any?>?) = AdUnitConfigData(
        "id", "unit", "config", -1, emptyMap(), Formats.NATIVE, null, customData?.toJsonObject()
    )

    @Test
    fun getDataGivesTheConvertedValue() {
        assertEquals(250, config(mapOf("mediaWidthDp" to 250)).getData("mediaWidthDp"))
    }

    @Test(expected = NoSuchElementException::class)
    fun getDataThrowsForAMissingKey() {
        config(mapOf("mediaWidthDp" to 250)).getData("mediaHeightDp")
    }

    @Test(expected = NoSuchElementException::class)
    fun getDataThrowsForANullValue() {
        // A key that is present but holds null counts as missing.
        config(mapOf("customFormatId" to null)).getData("customFormatId")
    }

    @Test(expected = NoSuchElementException::class)
    fun getDataThrowsWithoutCustomData() {
        config(null).getData("sizes")
    }
}
