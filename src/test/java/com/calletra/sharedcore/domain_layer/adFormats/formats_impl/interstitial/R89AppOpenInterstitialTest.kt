package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventType
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.frequency_cap.FrequencyCapNoCap
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.InMemorySimpleDataSave
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.date_time.R89DateFactoryAndroidImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.setMain
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The app-open ad shows on the foreground event its config counts, and skips the configured number
 * of shows after one was shown. The platform steps are faked; load results are reported by hand.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class R89AppOpenInterstitialTest {

    private class FakeAppOpen(tracker: AppLifecycleTracker) : R89AppOpenInterstitial(
        FrequencyCapNoCap(),
        object : IDFAFactory {
            override suspend fun getIDFAInfo() = IDFAFactory.IDFAInfo(IDFAFactory.EMPTY_IDFA, false)
        },
        R89DateFactoryAndroidImpl(),
        tracker,
        OptionSelectorFactory(InMemorySimpleDataSave()),
    ) {
        var shows = 0
        val events: AppOpenInterstitialEventListenerInternal get() = internalEventListener

        override fun configure(adConfig: AppOpenInterstitialAdConfiguration) {}
        override suspend fun getAmazonDemand(tag: String, amazonSlotId: String) = emptyMap<String, String>()
        override suspend fun getPrebidDemand(tag: String, prebidConfig: AppOpenInterstitialPrebidConfiguration) =
            emptyMap<String, String>()
        override fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>) {}
        override fun osShow(onError: (error: String) -> Unit) {
            shows++
        }
        override fun osDestroy() {}
    }

    private val tracker = object : AppLifecycleTracker() {}

    @Before
    fun setUp() {
        // The load's last step waits on Main, which this test never runs. Main is not reset: the
        // class has its JVM to itself, and a load still on its way would reach Main after a reset
        // and fail there ("Dispatchers.Main was accessed when the platform dispatcher was absent").
        Dispatchers.setMain(StandardTestDispatcher())
    }

    private fun enabledAndLoaded(foregroundEventsToShow: Int, foregroundEventsToRest: Int): FakeAppOpen {
        val appOpen = FakeAppOpen(tracker)
        appOpen.configureAd(
            AdUnitConfigData(
                r89configId = "app-open",
                gamUnitId = "/1/app-open",
                prebidConfigId = "pb-app-open",
                autoRefreshMillis = -1,
                adUnitCustomKeyValues = mapOf(),
                format = Formats.APP_OPEN_INTERSTITIAL,
                frequencyCapData = null,
                customData = mapOf(
                    "foregroundEventsToShow" to foregroundEventsToShow,
                    "foregroundEventsToRest" to foregroundEventsToRest,
                ).toJsonObject(),
            )
        )
        appOpen.show(null)
        appOpen.events.onLoaded()
        return appOpen
    }

    private fun foreground() = tracker.appForeground(AppLifecycleEvent(AppLifecycleEventType.FOREGROUND))

    @Test
    fun showsOnTheForegroundThatReachesTheConfiguredCount() {
        // The count starts at 1 when enabled, so with 3 the second foreground shows.
        val appOpen = enabledAndLoaded(foregroundEventsToShow = 3, foregroundEventsToRest = 0)

        foreground()
        assertEquals(0, appOpen.shows)
        foreground()
        assertEquals(1, appOpen.shows)
    }

    @Test
    fun restsForTheConfiguredShowsAfterAShow() {
        val appOpen = enabledAndLoaded(foregroundEventsToShow = 1, foregroundEventsToRest = 1)
        foreground()
        assertEquals(1, appOpen.shows)
        appOpen.events.onOpen()
        appOpen.events.onAdDismissedFullScreenContent()
        appOpen.events.onLoaded()

        foreground()
        assertEquals(1, appOpen.shows)
        foreground()
        assertEquals(2, appOpen.shows)
    }
}
