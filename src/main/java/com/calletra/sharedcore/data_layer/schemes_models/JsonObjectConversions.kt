/*
 * Converts config values between plain Kotlin types and kotlinx.serialization JSON trees in both
 * directions, recursing into nested maps, lists, objects and arrays. toJsonObject sends each value
 * through toJsonElement, and jsonObjectToMap and jsonElementToValue walk the tree back. A round
 * trip does not always give back the same types: a Long that fits an Int comes back as Int, a
 * Float as Double, and a Set as List.
 */
package com.calletra.sharedcore.data_layer.schemes_models

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Builds the JSON form of a map of config values. Values may be null, String, Number, Boolean, a
 * list of those, a map with String keys, or a JsonElement; any other type throws
 * IllegalArgumentException.
 */
fun Map<String, Any?>.toJsonObject(): JsonObject = JsonObject(mapValues { (_, value) -> toJsonElement(value) })

/**
 * Same as the extension form, for callers that pass the map as an argument.
 */
@JvmName("mapToJsonObject")
fun toJsonObject(map: Map<String, Any?>): JsonObject = map.toJsonObject()

/**
 * Converts the JSON back to plain values: integers become Int (Long when too large for an Int),
 * decimals Double, strings String, booleans Boolean, arrays List, objects
 * LinkedHashMap<String, Any?> and JSON null null.
 */
fun JsonObject.jsonObjectToMap(): Map<String, Any?> = mapValuesTo(LinkedHashMap<String, Any?>()) { (_, value) -> jsonElementToValue(value) }

/**
 * The value of one JSON element, converted as in [jsonObjectToMap].
 */
internal fun jsonElementToValue(element: JsonElement): Any? = when (element) {
    is JsonNull -> null
    is JsonObject -> element.jsonObjectToMap()
    is JsonArray -> element.map { jsonElementToValue(it) }
    is JsonPrimitive -> when {
        // This check comes first because booleanOrNull and the number parsers read the content
        // whether or not it was quoted. So the JSON "12" stays the String "12", while 12 becomes
        // Int 12, 3000000000 a Long and 1.5 a Double.
        element.isString -> element.content
        else -> element.booleanOrNull ?: element.intOrNull ?: element.longOrNull ?: element.doubleOrNull
    }
}

/**
 * The keys of a nested map go through toString, so a key 1 becomes "1". A JsonElement passes
 * through unchanged.
 */
private fun toJsonElement(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Collection<*> -> JsonArray(value.map { toJsonElement(it) })
    is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to toJsonElement(item) })
    else -> throw IllegalArgumentException("Value of type ${value::class.simpleName} can not be put in a JsonObject")
}
