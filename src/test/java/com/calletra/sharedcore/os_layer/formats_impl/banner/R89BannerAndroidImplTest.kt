/*
 * Drives R89BannerAndroidImpl under Robolectric with the stub ad SDK classes. Its views go into a
 * plain FrameLayout, there is no frequency cap, the advertising id is always EMPTY_IDFA, and the
 * option selector keeps its data in memory. Each test builds a banner, configures it, runs the
 * main looper with idleUntil until the awaited outcome shows, and only then asserts. The revenue
 * test passes in its own store so it can read back what the selector recorded.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import android.os.Looper
import android.widget.FrameLayout
import com.calletra.sharedcore.AdViewTestSupport.find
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
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A banner whose loads fail (a blank unit id fails in the Google Mobile Ads stand-in) retries the
 * configured number of times, 30 s apart, then invalidates itself; a banner with two units credits
 * revenue to the unit that earned it.
 */
@RunWith(RobolectricTestRunner::class)
class R89BannerAndroidImplTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new test instance for each test, so each test gets its own wrapper to search.
     */
    private val wrapper = FrameLayout(context)

    private fun banner(dataSave: InMemorySimpleDataSave = InMemorySimpleDataSave()) = R89BannerAndroidImpl(
        context,
        R89WrapperAndroidImpl(wrapper),
        FrequencyCapNoCap(),
        SerializationLibraryAndroidImp(),
        object : IDFAFactory {
            override suspend fun getIDFAInfo() = IDFAFactory.IDFAInfo(IDFAFactory.EMPTY_IDFA, false)
        },
        OptionSelectorFactory(dataSave),
    )

    /**
     * customData is added after the fixed 320x50 size list, so a key that the test repeats
     * replaces it.
     */
    private fun config(gamUnitId: String, customData: Map<String, Any>) = AdUnitConfigData(
        r89configId = "banner",
        gamUnitId = gamUnitId,
        prebidConfigId = "pb-banner",
        autoRefreshMillis = 30000,
        adUnitCustomKeyValues = mapOf(),
        format = Formats.BANNER,
        frequencyCapData = null,
        customData = (mapOf("sizes" to listOf(mapOf("width" to 320, "height" to 50))) + customData).toJsonObject(),
    )

    /**
     * Never fails by itself: it runs the main looper's queued tasks, sleeps 50 ms between checks,
     * and gives up after 45 s of wall-clock time, leaving the assertions after it to report a
     * timeout.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 45_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun retriesThenInvalidatesWhenTheLoadFails() {
        var failures = 0
        val banner = banner()
        banner.publisherEventListener = object : BannerEventListener() {
            override fun onFailedToLoad(error: R89LoadError) {
                failures++
            }
        }

        // A blank unit id with maxRefreshRetries 1: the two expected failures are the first load
        // plus one retry.
        banner.configureAd(config(" ", mapOf("maxRefreshRetries" to 1)))

        idleUntil { !banner.isValid() }
        assertFalse(banner.isValid())
        assertEquals(2, failures)
    }

    /**
     * The Ad Manager ad on show earns revenue while the next load has gone to the AdMob unit: the
     * revenue-learning selector credits the Ad Manager unit.
     */
    @Test
    fun revenueGoesToTheUnitWhoseViewEarnedIt() {
        val dataSave = InMemorySimpleDataSave()
        val banner = banner(dataSave)
        banner.configureAd(config("/1/banner", mapOf("adMobUnitId" to "admob-banner")))
        idleUntil { wrapper.find<AdManagerAdView>() != null }
        val adManagerAdView = wrapper.find<AdManagerAdView>()!!

        banner.loadAd("test", mapOf(), "admob-banner")
        // AdValue's constructor is private, hence the reflection; 20_000 micros is 0.02 USD.
        val adValue = AdValue::class.java.getDeclaredConstructor(Int::class.java, String::class.java, Long::class.java)
            .apply { isAccessible = true }
            .newInstance(1, "USD", 20_000L)
        adManagerAdView.onPaidEventListener!!.onPaidEvent(adValue)

        // The key holds the config id and the Ad Manager unit id. If the key is missing, the cast
        // throws before the assertion runs; on a mismatch, the message prints the whole store.
        assertTrue(dataSave.values.toString(), "\"optionAverageReward\":1.0" in dataSave.values["banner/1//1/banner"] as String)
    }
}
