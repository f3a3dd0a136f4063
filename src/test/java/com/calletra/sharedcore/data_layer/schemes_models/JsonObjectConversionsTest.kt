/*
 * Pins how jsonObjectToMap turns a parsed JSON object into plain Kotlin values: the number types,
 * kept nulls, nested lists and maps. It also checks that a map passed through toJsonObject
 * converts back.
 */
package com.calletra.sharedcore.data_layer.schemes_models

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonObjectConversionsTest {

    private fun convert(json: String) = Json.parseToJsonElement(json).jsonObject.jsonObjectToMap()

    @Test
    fun integersBecomeIntAndDecimalsBecomeDouble() {
        val map = convert("""{"int": 250, "negative": -1, "decimal": 0.5, "wholeDecimal": 2.0}""")

        assertEquals(250, map["int"])
        assertEquals(-1, map["negative"])
        assertEquals(0.5, map["decimal"])
        // 2.0 is written with a decimal point, so it stays a Double, while 250 and -1 become Int.
        assertEquals(2.0, map["wholeDecimal"])
    }

    @Test
    fun stringsBooleansAndNullKeepTheirValue() {
        val map = convert("""{"text": "BOTTOM", "numberText": "300", "flag": true, "nothing": null}""")

        assertEquals("BOTTOM", map["text"])
        assertEquals("300", map["numberText"])
        assertEquals(true, map["flag"])
        // A JSON null keeps its key and maps to null rather than being dropped.
        assertTrue(map.containsKey("nothing"))
        assertNull(map["nothing"])
    }

    @Test
    fun arraysBecomeListsAndObjectsBecomeLinkedHashMaps() {
        val map = convert("""{"sizes": [{"width": 320, "height": 50}], "signals": {"IAB": [6, 284]}}""")

        val sizes = map["sizes"] as List<*>
        // Nested objects come back as LinkedHashMap, which keeps the JSON key order.
        assertEquals(LinkedHashMap::class, sizes[0]!!::class)
        assertEquals(mapOf("width" to 320, "height" to 50), sizes[0])
        assertEquals(mapOf("IAB" to listOf(6, 284)), map["signals"])
    }

    @Test
    fun aMapBuiltWithToJsonObjectConvertsBack() {
        val original = mapOf(
            "retry" to 30000L,
            "mimes" to listOf("video/mp4"),
            "signals" to mapOf("IAB" to listOf(4, 5)),
            "enabled" to false,
            "missing" to null
        )

        // The Long 30000L returns as the Int 30000 because whole numbers are read back as Int, so
        // only that entry differs from the original.
        assertEquals(original + ("retry" to 30000), toJsonObject(original).jsonObjectToMap())
    }
}
