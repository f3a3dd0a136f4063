/*
 * Turns values into pretty-printed JSON and rebuilds ad size lists from loosely typed input,
 * logging failures and returning a fallback instead of throwing. getR89AdSizeList picks its path
 * from the first element alone: a list already holding R89AdSize is returned unchanged, while a
 * list of maps is rebuilt through convertValueToInt.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

class SerializationLibraryAndroidImp: SerializationLibrary {

    override fun <T> toPrettyJson(serializer: SerializationStrategy<T>, data: T): String {

        val json = Json { prettyPrint = true }

        return try {
            json.encodeToString(serializer=serializer, value=data)
        } catch (e: Exception) {
            R89LogUtil.e("SerializationLib", e)
            // Any encoding failure is logged and the value's toString is returned, so callers
            // always get a String.
            return data.toString()
        }
    }

    override fun getR89AdSizeList(dataList: Any?): List<R89AdSize> {
        if (dataList !is List<*>) {
            R89LogUtil.wtf("SerializationLib", "dataList is not a List")
            return emptyList()
        }

        // Null here covers both an empty list and a list starting with null; both give an empty
        // result.
        val firstElementDataList = dataList.firstOrNull()

        if(firstElementDataList == null){
            R89LogUtil.wtf("SerializationLib", "dataList is empty")
            return emptyList()
        }

        return if(firstElementDataList.getTypeSimpleName() == R89AdSize::class.simpleName){ // no need to convert
            // Later elements are never checked, so the first one stands for the whole list.
            @Suppress("UNCHECKED_CAST")
            dataList as List<R89AdSize>
        }else if (firstElementDataList.getTypeSimpleName() == LinkedHashMap::class.simpleName){
            dataList.map {
                @Suppress("UNCHECKED_CAST")
                it as LinkedHashMap<String, Any>
                val widthValue = it.getValue("width")
                val heightValue = it.getValue("height")

                try {
                    val width = convertValueToInt(widthValue)
                    val height = convertValueToInt(heightValue)
                    R89AdSize(
                        width = width,
                        height = height
                    )
                } catch (e: Exception) {
                    R89LogUtil.e("SerializationLib", e)
                    // This returns from getR89AdSizeList itself, so one bad entry discards every
                    // size already converted.
                    return emptyList()
                }
            }
        }else {
            R89LogUtil.wtf("SerializationLib", "dataList is not a List of R89AdSize or LinkedTreeMap")
            return emptyList()
        }
    }

    /**
     * For example, "320" gives 320, 50.9 truncates to 50, and a non-numeric string or any other
     * type throws.
     */
    override fun convertValueToInt(value: Any): Int {
        return when (value) {
            is String -> value.toInt()
            is Double -> value.toInt()
            is Int -> value
            else -> throw IllegalArgumentException("Unsupported type for value: $value")
        }
    }

}
