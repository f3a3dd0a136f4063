/*
 * Checks SerializationLibraryAndroidImp.getR89AdSizeList: an R89AdSize list comes back as the same
 * instance, and maps with Int, Double or numeric-string width and height become sizes. Any other
 * input gives an empty list.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The ad sizes of a config: either R89AdSize values or the maps a JSON config decodes to.
 */
class SerializationLibraryAndroidImpTest {

    private val library = SerializationLibraryAndroidImp()

    private fun size(width: Any, height: Any) = linkedMapOf<String, Any>("width" to width, "height" to height)

    @Test
    fun readsAdSizesOrMapsWithIntDoubleOrStringValues() {
        val sizes = listOf(R89AdSize(320, 50))
        assertSame(sizes, library.getR89AdSizeList(sizes))

        // Doubles are cut, not rounded: 250.7 gives 250.
        assertEquals(
            listOf(R89AdSize(320, 50), R89AdSize(300, 250), R89AdSize(728, 90)),
            library.getR89AdSizeList(listOf(size(320, 50), size(300.0, 250.7), size("728", "90")))
        )
    }

    @Test
    fun anythingElseGivesNoSizes() {
        // One bad map ("wide") empties the whole result rather than dropping just that entry.
        for (data in listOf(
            null,
            "320x50",
            emptyList<Any>(),
            listOf("320x50"),
            listOf(size(320, 50), size("wide", 50)),
            listOf(size(320, true)),
        )) {
            assertEquals(data.toString(), emptyList<R89AdSize>(), library.getR89AdSizeList(data))
        }
    }
}
