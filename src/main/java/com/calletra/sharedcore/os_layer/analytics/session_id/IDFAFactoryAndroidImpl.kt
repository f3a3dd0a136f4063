package com.calletra.sharedcore.os_layer.analytics.session_id

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Retrieves the user's Google Advertising Identifier (GAID).
 *
 * This implementation uses the asynchronous [getIDFAInfo] method to fetch the GAID.
 * Ensure it is called from a coroutine context.
 */
class IDFAFactoryAndroidImpl(private val application: Application):IDFAFactory {
    /**
     * Asynchronously retrieves the user's Google Advertising Identifier (GAID) and the ad tracking limitation status.
     *
     * This suspend function executes the IDFA retrieval on the IO dispatcher to avoid blocking the main thread.
     *
     * @return An [IDFAFactory.IDFAInfo] object containing the GAID and the ad tracking limitation status.
     */
    override suspend fun getIDFAInfo(): IDFAFactory.IDFAInfo {
        return try {
            // The advertising ID lookup blocks and must not run on the main thread, hence the IO
            // dispatcher.
            val info = withContext(Dispatchers.IO) {
                AdvertisingIdClient.getAdvertisingIdInfo(application)
            }
            // A null ID becomes the all-zero placeholder rather than failing.
            val idfa = info.id ?: IDFAFactory.EMPTY_IDFA
            IDFAFactory.IDFAInfo(idfa, info.isLimitAdTrackingEnabled)
        } catch (e: Exception) {
            // Handle the case where the GAID cannot be retrieved.
            R89LogUtil.e("IDFAFactoryAndroidImpl", "Error getting IDFA -> \n$e")
            // Any failure yields the placeholder with tracking limited set to true.
            IDFAFactory.IDFAInfo(IDFAFactory.EMPTY_IDFA, true)
        }
    }
}
