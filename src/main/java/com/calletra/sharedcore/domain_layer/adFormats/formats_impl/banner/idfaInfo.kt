/*
 * Suspends while the banner's idfaFactory produces IDFA info, then returns it unchanged.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory

internal suspend fun R89Banner.idfaInfo(): IDFAFactory.IDFAInfo {
    return idfaFactory.getIDFAInfo()
}
