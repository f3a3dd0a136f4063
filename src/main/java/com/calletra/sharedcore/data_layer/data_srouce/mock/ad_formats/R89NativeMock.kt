package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89NativeMock {
    companion object{
        const val nativeR89configId = "generic-demo-native"
        const val nativeUnitId = "/6499/example/native"
        const val nativeConfigId = ""

        /**
         * Rebuilt on each read. autoRefreshMillis 0 means the ad is not refreshed. The frequency
         * cap is off, with its other two values zero. customFormatId is kept as a key with a null
         * value, and media is 250 by 175 dp.
         */
        val r89NativeMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = nativeR89configId,
                unitId = nativeUnitId,
                configId = nativeConfigId,
                formatTypeString = Formats.NATIVE,
                autoRefreshMillis = 0,
                frequencyCapsList = FrequencyCapScheme(isCapped = false, 0, 0),
                customData = toJsonObject(mutableMapOf<String, Any?>(
                    "layoutName" to "native_custom_layout_default",
                    "customFormatId" to null,
                    "mediaWidthDp" to 250,
                    "mediaHeightDp" to 175
                ))
            )
    }

}
