/*
 * Declares the JSON and value conversions the SDK needs: pretty-printing a serializable value,
 * reading ad sizes and coercing a value to Int.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import kotlinx.serialization.SerializationStrategy

interface SerializationLibrary {
    fun <T> toPrettyJson(serializer: SerializationStrategy<T>, data: T): String

    /**
     * Reads a list of size maps; anything that is not such a list gives an empty list.
     */
    fun getR89AdSizeList(dataList: Any?): List<R89AdSize>

    fun convertValueToInt(value: Any): Int
}
