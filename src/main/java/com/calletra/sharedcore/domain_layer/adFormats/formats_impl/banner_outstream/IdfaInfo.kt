package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory

/**
 * Retrieves the Identification for Advertiser (IDFA) information.
 */
internal suspend fun R89BannerVideoOutstream.idfaInfo(): IDFAFactory.IDFAInfo = idfaFactory.getIDFAInfo()
