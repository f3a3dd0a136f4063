package com.calletra.sharedcore.os_layer.formats_impl.banner

import android.os.Looper
import android.widget.FrameLayout
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.FrequencyCapNoCap
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.InMemorySimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.third_party_libraries.SerializationLibraryAndroidImp
import com.calletra.sharedcore.os_layer.wrapper_features.R89WrapperAndroidImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A banner whose loads fail (a blank unit id fails in the Google Mobile Ads stand-in) retries the
 * configured number of times, 30 s apart, then invalidates itself.
 */
@RunWith(RobolectricTestRunner::class)
class R89BannerAndroidImplTest {

    @Test
    fun retriesThenInvalidatesWhenTheLoadFails() {
        val context = RuntimeEnvironment.getApplication()
        var failures = 0
        val banner = R89BannerAndroidImpl(
            context,
            R89WrapperAndroidImpl(FrameLayout(context)),
            FrequencyCapNoCap(),
            SerializationLibraryAndroidImp(),
            object : IDFAFactory {
                override suspend fun getIDFAInfo() = IDFAFactory.IDFAInfo(IDFAFactory.EMPTY_IDFA, false)
            },
            OptionSelectorFactory(InMemorySimpleDataSave()),
        )
        banner.publisherEventListener = object : BannerEventListener() {
            override fun onFailedToLoad(error: R89LoadError) {
                failures++
            }
        }

        banner.configureAd(
            AdUnitConfigData(
                r89configId = "banner",
                gamUnitId = " ",
                prebidConfigId = "pb-banner",
                autoRefreshMillis = 30000,
                adUnitCustomKeyValues = mapOf(),
                format = Formats.BANNER,
                frequencyCapData = null,
                customData = mapOf(
                    "sizes" to listOf(mapOf("width" to 320, "height" to 50)),
                    "maxRefreshRetries" to 1,
                ).toJsonObject(),
            )
        )

        val deadline = System.currentTimeMillis() + 45_000
        while (banner.isValid() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse(banner.isValid())
        assertEquals(2, failures)
    }
}
