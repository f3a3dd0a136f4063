/*
 * Starts the SDK against a served config that the validators must refuse, and with a publisher id
 * the server has no data for. Each start must end in the DATA_FETCH_FAILED state after the same
 * three events, and must leave an error log saying why.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.SdkTestSupport.bannerUnit
import com.calletra.sharedcore.SdkTestSupport.config
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Start-ups whose config the validators refuse or the server lacks.
 */
@RunWith(RobolectricTestRunner::class)
class R89SDKFailedStartTest {

    @Test
    fun aRefusedOrMissingConfigEndsInDataFetchFailed() {
        // An empty unitId makes the only banner invalid, so the config for PUB_ID is refused.
        SdkTestSupport.startServer(config(bannerUnit("refused", unitId = "")))
        // Both runs use the same server. Each pairs a publisher id with text its error log must
        // contain.
        for ((pubId, logged) in listOf(
            SdkTestSupport.PUB_ID to "Banner is invalid because: unitId:  is invalid?: true",
            "missing-pub" to "Publisher data is null",
        )) {
            val events = RecordingInitializationEvents()
            R89SDK.initialize(RuntimeEnvironment.getApplication(), pubId, SdkTestSupport.API_KEY, false, events)
            // Waiting for either outcome means a wrong success also ends the wait, and the
            // assertions below then fail.
            SdkTestSupport.waitUntil { "dataFetchFailed" in events.names || "dataFetchSuccess" in events.names }

            // The publisher id is the failure message, so a failure shows which run broke.
            assertEquals(pubId, listOf("startedInitialization", "startedDataFetch", "dataFetchFailed"), events.names)
            assertEquals("DATA_FETCH_FAILED", R89SDK.getInitializationStateName())
            // allLogs entries start with the level letter, for example "E/" for errors, so only
            // error entries count.
            assertTrue(pubId, R89LogUtil.allLogs.any { it.startsWith("E/") && logged in it })
        }
    }
}
